package com.welbelix.textocr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.ocr.ui.camera.CameraActivity;

import com.welbelix.lib.RemoteManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the tests: fresh singletons for each test's new files folder, starting the
 * activity that another one asked for, and waiting for work done off the UI thread.
 */
public class TestSupport {

    /**
     * Sets each static _instance to null, so the next sharedManager() call builds a new one. Both
     * classes must declare _instance, or NoSuchFieldException is thrown.
     */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{DataManager.class, RemoteManager.class}) {
            Field field = c.getDeclaredField("_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Starts the activity that from asked for last, as the system would.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when no activity was asked for, or a different one was. An intent without a
        // component would throw NullPointerException here.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        // setup() runs create, start and resume, as the system would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Runs the UI thread's queue until done says so, for at most 60 s.
     */
    public static void idleUntil(Condition done) throws Exception {
        // This uses the wall clock rather than looper time, because the awaited work runs on real
        // threads.
        long end = System.currentTimeMillis() + 60000;
        while (!done.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives off-thread work time to post its answer before the queue is run
            // again.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /**
     * A white JPEG with each line in black, large enough for tesseract to read.
     */
    public static File picture(String name, String... lines) throws Exception {
        // The height grows with the line count. For two lines: 120 + 70 * 2 = 260 px, with
        // baselines at 100 and 170.
        Bitmap bitmap = Bitmap.createBitmap(900, 120 + 70 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 100 + 70 * i, paint);
        }
        // The same name overwrites an earlier file in the cache folder.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /**
     * Taps the cell at position as a finger would: down and up at its centre.
     */
    public static void tap(RecyclerView rv, int position) {
        // The position needs a laid-out view holder, or this throws NullPointerException.
        View cell = rv.findViewHolderForAdapterPosition(position).itemView;
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The coordinates are in rv's own frame, because getLeft and getTop are relative to the
        // parent.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Past the double-tap timeout, so the next tap is a tap of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Taps the add cell, picks row which of the sheet (0 camera, 1 gallery) and returns the camera
     * screen that opens.
     */
    public static CameraActivity openCameraScreen(ImagesSelectActivity select, int which) {
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.recycle_view);
        // The add cell comes after the last page, at position g_pages.size().
        tap(rv, ImagesSelectActivity.g_pages.size());
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sheet).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(select, CameraActivity.class);
    }

    /**
     * Hands the result that finished gives back to the activity that started it.
     */
    public static void returnResult(Activity finished, Activity to) {
        // The finished activity's own intent is passed as the request it answers.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds picture as a page through the add cell, the sheet's 手机相册 and the system picker.
     */
    public static void addPageFromGallery(ImagesSelectActivity select, File picture) {
        CameraActivity camera = openCameraScreen(select, 1);
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with a file URI, as the system picker would answer.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        returnResult(camera, select);
    }

    /**
     * Presses which (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) on the dialog shown last.
     */
    public static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both framework and support AlertDialogs. Any other dialog throws
        // ClassCastException.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first view of type in root's tree, depth first.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked first. Returns null when nothing in the tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static ImagesSelectActivity openScan() {
        // Builds a new MainActivity each call, so the caller needs none of its own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_scan).performClick();
        return startNext(main, ImagesSelectActivity.class);
    }
}
