package com.welbelix.textocr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.welbelix.lib.recyclerview.RecyAdapter;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Stores today's date under last_use and count under today_time in the default preferences;
     * the limit test shows todayTime() reads them, since two stored uses plus one scan give 3.
     */
    private void usedToday(int count) {
        UIApplication.getSharedPreferences().edit()
                .putString("last_use", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .putInt("today_time", count).commit();
    }

    @Test
    public void aGridWithoutTheAddCellShowsJustItsPages() {
        // Builds a bare grid with a RecyAdapter holding one page and no add cell. It is measured
        // with zero specs, which are UNSPECIFIED, and laid out at 100×1000, so exactly one child
        // must appear.
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(new RecyAdapter(R.layout.item_ocr_image, new ArrayList<>(Arrays.asList(new OcrPageInfo()))));
        rv.measure(0, 0);
        rv.layout(0, 0, 100, 1000);
        assertEquals(1, rv.getChildCount());
    }

    @Test
    public void dailyLimitRefusesTheFourthScanUnlessVip() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two uses are already recorded for today, so the third scan is still allowed and raises
        // the count to 3.
        usedToday(2);
        main.findViewById(R.id.btn_scan).performClick();
        TestSupport.startNext(main, ImagesSelectActivity.class);
        assertEquals(3, DataManager.sharedManager().todayTime());

        // The fourth scan is refused: a limit toast, then PurchaseActivity instead of the select
        // screen, with the count left at 3.
        main.findViewById(R.id.btn_scan).performClick();
        assertEquals("今日免费次数已用完，购买高级版可无限使用", ShadowToast.getTextOfLatestToast());
        TestSupport.startNext(main, PurchaseActivity.class);
        assertEquals(3, DataManager.sharedManager().todayTime());

        // With VIP the same press opens the select screen again despite three uses.
        DataManager.sharedManager().setVip(true);
        main.findViewById(R.id.btn_scan).performClick();
        TestSupport.startNext(main, ImagesSelectActivity.class);
    }

    @Test
    public void addTwoPagesFromGalleryInOrder() throws Exception {
        ImagesSelectActivity select = TestSupport.openScan();
        TestSupport.addPageFromGallery(select, TestSupport.picture("one", "ONE"));
        TestSupport.addPageFromGallery(select, TestSupport.picture("two", "TWO", "TWO"));

        assertEquals(2, ImagesSelectActivity.g_pages.size());
        OcrPageInfo first = ImagesSelectActivity.g_pages.get(0);
        // The big file is the gallery picture at full length, and the thumbnail is a separate
        // non-empty file.
        assertEquals(new File(select.getCacheDir(), "one.jpg").length(), new File(first.bigFilePath()).length());
        assertTrue(new File(first.thumbFilePath()).length() > 0);
        assertTrue(new File(ImagesSelectActivity.g_pages.get(1).bigFilePath()).length()
                == new File(select.getCacheDir(), "two.jpg").length());
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.recycle_view);
        // Two pages plus the add cell give 3 items.
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void cameraAddsAPageAndACancelledCaptureAddsNothing() throws Exception {
        // The device's media store, which the platform asks about a file:// capture target.
        ContentProvider media = new ContentProvider() {
            // Answers every call by wrapping the path in arg as a file Uri under EXTRA_STREAM. The
            // rest of the provider does nothing.
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        // The provider is attached and registered under MediaStore.AUTHORITY, so the content
        // resolver sends media-store calls here.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        ImagesSelectActivity select = TestSupport.openScan();

        // The camera screen starts an ACTION_IMAGE_CAPTURE intent whose EXTRA_OUTPUT is the file
        // the page will be read from.
        CameraActivity camera = TestSupport.openCameraScreen(select, 0);
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Moving a picture to that output path plays the part of the camera app writing its shot
        // before returning RESULT_OK.
        TestSupport.picture("shot", "SHOT").renameTo(new File(output.getPath()));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // Handing the camera screen's result back to the select screen adds one page.
        TestSupport.returnResult(camera, select);
        assertEquals(1, ImagesSelectActivity.g_pages.size());

        camera = TestSupport.openCameraScreen(select, 0);
        capture = shadowOf(camera).getNextStartedActivity();
        // A cancelled capture returns RESULT_CANCELED, and the page count stays at 1.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        TestSupport.returnResult(camera, select);
        assertEquals(1, ImagesSelectActivity.g_pages.size());

        // Before the OCR token comes, adding is refused.
        OcrManager.sharedManager().hasGotToken = false;
        // Position 1 is the add cell, after the one page. Menu item 1 is picked while hasGotToken
        // is false.
        TestSupport.tap((RecyclerView) select.findViewById(R.id.recycle_view), 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The flag is restored before the asserts, so the state stays as expected even if an
        // assert fails; the refusal was a waiting toast and no activity started.
        OcrManager.sharedManager().hasGotToken = true;
        assertEquals("正在初始化，请稍等...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void deleteAsksAndRemovesOnlyThatPage() throws Exception {
        ImagesSelectActivity select = TestSupport.openScan();
        for (String name : new String[]{"a", "b", "c"}) {
            TestSupport.addPageFromGallery(select, TestSupport.picture(name, name));
        }
        OcrPageInfo a = ImagesSelectActivity.g_pages.get(0);
        OcrPageInfo c = ImagesSelectActivity.g_pages.get(2);
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.recycle_view);

        // Position 1 is page b. Its delete button asks for confirmation, and the negative answer
        // keeps all three pages.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认要删除这一页吗？", shadowOf(dialog).getMessage().toString());
        TestSupport.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, ImagesSelectActivity.g_pages.size());

        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete).performClick();
        // The positive answer removes only b; a and c keep their order and shift to positions 0
        // and 1.
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, ImagesSelectActivity.g_pages.size());
        assertEquals(a, ImagesSelectActivity.g_pages.get(0));
        assertEquals(c, ImagesSelectActivity.g_pages.get(1));
    }

    @Test
    public void tappingAPageShowsItsPictureInTheViewer() throws Exception {
        ImagesSelectActivity select = TestSupport.openScan();
        TestSupport.addPageFromGallery(select, TestSupport.picture("a", "A"));
        TestSupport.addPageFromGallery(select, TestSupport.picture("b", "B"));
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.recycle_view);

        // The mask over a page opens the viewer with POSITION set to that page's index. Fishton's
        // pickerImages hold the big files as file Uris in page order, so index 1 is page b.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mask).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("POSITION", -1));
        assertEquals(Uri.fromFile(new File(ImagesSelectActivity.g_pages.get(1).bigFilePath())),
                com.sangcomz.fishbun.Fishton.getInstance().pickerImages[1]);
    }

    @Test
    public void longPressDragReordersPagesButNeverOntoTheAddCell() throws Exception {
        ImagesSelectActivity select = TestSupport.openScan();
        TestSupport.addPageFromGallery(select, TestSupport.picture("a", "a"));
        TestSupport.addPageFromGallery(select, TestSupport.picture("b", "b"));
        OcrPageInfo a = ImagesSelectActivity.g_pages.get(0);
        OcrPageInfo b = ImagesSelectActivity.g_pages.get(1);
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.recycle_view);

        // a past the middle of b, then past the middle of the add cell.
        drag(rv, 0, 1, 2);
        assertEquals(Arrays.asList(b, a), ImagesSelectActivity.g_pages);
        // The add cell itself does not move.
        drag(rv, 2, 0);
        assertEquals(Arrays.asList(b, a), ImagesSelectActivity.g_pages);
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    /**
     * Long-presses the cell at from, then drags it a little past the middle of each cell of over in
     * turn, and lets go.
     */
    private static void drag(RecyclerView rv, int from, int... over) {
        // Every event in the gesture shares this down time, which marks them as one touch stream.
        long down = SystemClock.uptimeMillis();
        float[] start = centre(rv, from);
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start[0], start[1], 0));
        // Virtual time moves past the long-press timeout, plus 200 ms, so the long press fires and
        // starts the drag before any move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        for (int position : over) {
            float[] to = centre(rv, position);
            // The target is pushed 30 px past the cell's centre, in the direction of travel, so
            // the dragged cell clearly crosses the middle. Only x is pushed; y jumps straight to
            // the target row.
            to[0] += to[0] > start[0] ? 30 : -30;
            // Four moves cover the distance in quarters, for example from x=100 to x=330 through
            // 157.5, 215, 272.5 and 330, with 20 ms of idle time after each so the drag helper can
            // react.
            for (int step = 1; step <= 4; step++) {
                float x = start[0] + (to[0] - start[0]) * step / 4;
                rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to[1], 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // The next leg starts where this one ended, not from the original cell.
            start = to;
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, start[0], start[1], 0));
        // After the release, 500 ms of idle time lets any settle animation finish before the list
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns the centre of the cell at position in the grid's own coordinates, which is what
     * rv.dispatchTouchEvent expects. It fails if that cell is not laid out.
     */
    private static float[] centre(RecyclerView rv, int position) {
        View cell = rv.getLayoutManager().findViewByPosition(position);
        return new float[]{cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
    }

    @Test
    public void cropCutsThePageToTheDraggedFrameUnderTheSameNamesAndCancelKeepsIt() throws Exception {
        ImagesSelectActivity select = TestSupport.openScan();
        TestSupport.addPageFromGallery(select, TestSupport.picture("page", "PAGE", "PAGE"));
        OcrPageInfo page = ImagesSelectActivity.g_pages.get(0);
        String big = page.bigFileName;
        String thumb = page.thumbFileName;
        long before = new File(page.bigFilePath()).length();
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.recycle_view);

        // Cropping once and backing out leaves the big file at its old length.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_crop).performClick();
        UCropActivity crop = TestSupport.startNext(select, UCropActivity.class);
        crop.onBackPressed();
        TestSupport.returnResult(crop, select);
        assertEquals(before, new File(page.bigFilePath()).length());

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_crop).performClick();
        crop = TestSupport.startNext(select, UCropActivity.class);
        View picture = TestSupport.find(crop.getWindow().getDecorView(), UCropActivity.CropView.class);
        // The 900 px wide page fills the view's width; the frame takes its middle half, 20 px high.
        float w = picture.getWidth();
        // The frame is drawn around the vertical middle: from (w/4, y-10) to (3w/4, y+10), which
        // is half the width and 20 view pixels high.
        float y = picture.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w / 4, y - 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, w * 3 / 4, y + 10, 0));
        // Done writes the crop back under the page's existing big and thumb file names, so both
        // names stay unchanged.
        crop.doneButton.performClick();
        TestSupport.returnResult(crop, select);

        assertEquals(big, page.bigFileName);
        assertEquals(thumb, page.thumbFileName);
        Bitmap cropped = BitmapFactory.decodeFile(page.bigFilePath());
        // Half of the 900 px picture width is 450, checked within 2 px.
        assertEquals(450, cropped.getWidth(), 2);
        // The 20 view pixels are scaled to picture pixels by 900/w; for a view 450 px wide that
        // gives 20·900/450 = 40.
        assertEquals(20 * 900 / w, cropped.getHeight(), 2);
        Bitmap small = BitmapFactory.decodeFile(page.thumbFilePath());
        // The thumbnail is rewritten with the cropped picture's exact size, not scaled down.
        assertEquals(cropped.getWidth(), small.getWidth());
        assertEquals(cropped.getHeight(), small.getHeight());
    }
}
