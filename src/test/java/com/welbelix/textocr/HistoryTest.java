/*
 * Robolectric tests of the history list screen, run against two records that setUp inserts through
 * DataManager after TestSupport.reset(): one copied from a picture, one with an empty picture
 * list. The tests read the rows of the RecyclerView, open the per-row menu through the more
 * button, and answer its dialogs. After each change they check both the rows on screen and the
 * data.json file in UIApplication.mAppPath. The tests expect the newest record first, so
 * withoutPicture, which is inserted second, sits at position 0 and withPicture at position 1.
 */
package com.welbelix.textocr;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.welbelix.lib.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Fresh records for each test. Their list order depends on insertion order, so the two inserts
     * in setUp must stay in this order.
     */
    OcrInfo withPicture, withoutPicture;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // This overload takes one picture path; ResultTest shows it copies the file into the app
        // folder under a new name.
        withPicture = DataManager.sharedManager().insertOcr("第一条", TestSupport.picture("p", "P").getAbsolutePath());
        // An empty name list gives a record with no pictures, which changes how its row's image
        // view is drawn.
        withoutPicture = DataManager.sharedManager().insertOcr("第二条文字", new ArrayList<String>());
    }

    private View row(HistoryActivity history, int position) {
        // Runs pending main-looper work for 100 ms of virtual time, so rows bound after a data
        // change or a resume are in place before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = (RecyclerView) history.findViewById(R.id.recycle_view);
        // Each time a row is read, this also checks that the adapter holds exactly as many items
        // as DataManager.ocrs.
        assertEquals(DataManager.sharedManager().ocrs.size(), rv.getAdapter().getItemCount());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row's more button and picks a menu item by index; the tests use 0 for rename, 1
     * for delete and 2 for cancel, then idle so the click's work runs.
     */
    private void more(HistoryActivity history, int position, int item) {
        row(history, position).findViewById(R.id.btn_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listOpenRenameAndDelete() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_history).performClick();
        HistoryActivity history = TestSupport.startNext(main, HistoryActivity.class);

        assertEquals("第二条文字", text(row(history, 0), R.id.text_digest));
        assertEquals(withoutPicture.createDate(), text(row(history, 0), R.id.text_date));
        // The record without a picture gets left padding on its image view, and the one with a
        // picture gets none; the test uses this to tell the two layouts apart.
        assertTrue(((ImageView) row(history, 0).findViewById(R.id.imageview)).getPaddingLeft() > 0);
        assertEquals("第一条", text(row(history, 1), R.id.text_digest));
        assertEquals(0, ((ImageView) row(history, 1).findViewById(R.id.imageview)).getPaddingLeft());

        // Tapping the row body opens the result screen for that record, showing its full text.
        row(history, 1).findViewById(R.id.root).performClick();
        OcrResultActivity result = TestSupport.startNext(history, OcrResultActivity.class);
        assertEquals("第一条", ((EditText) result.findViewById(R.id.edit_content)).getText().toString());

        // Rename: item 0 opens a dialog with one EditText, found by type in the dialog's decor
        // view. The positive button saves, so the row's digest line shows the new title and
        // data.json is rewritten.
        more(history, 1, 0);
        EditText title = TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        title.setText("新标题");
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("新标题", text(row(history, 1), R.id.text_digest));
        assertTrue(FileHelper.readFileAsString(UIApplication.mAppPath + "data.json").contains("新标题"));

        // Delete asks first. The negative answer keeps both records. The positive answer removes
        // the record at row 0, moves the renamed one up to row 0, and drops the removed record's
        // ocrID from data.json.
        more(history, 0, 1);
        TestSupport.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, DataManager.sharedManager().ocrs.size());
        more(history, 0, 1);
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, DataManager.sharedManager().ocrs.size());
        assertEquals("新标题", text(row(history, 0), R.id.text_digest));
        assertFalse(FileHelper.readFileAsString(UIApplication.mAppPath + "data.json").contains(withoutPicture.ocrID));

        // The cancel row changes nothing.
        more(history, 0, 2);
        assertEquals(1, DataManager.sharedManager().ocrs.size());
    }

    @Test
    public void theListIsBoundAgainOnReturn() {
        // Stops the screen, changes a record behind its back through updateOcr, then restarts it;
        // the row must show the new title, so binding has to happen again on return and not only
        // in onCreate.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        controller.pause().stop();
        withoutPicture.title = "结果页的标题";
        DataManager.sharedManager().updateOcr(withoutPicture);
        controller.restart().start().resume();
        assertEquals("结果页的标题", text(row(controller.get(), 0), R.id.text_digest));
    }

    @Test
    public void theBannerAreaHoldsTheAdViewUnlessVip() {
        // Without VIP the ad container holds a BannerView. With VIP set, a newly built screen
        // shrinks the container to zero height and adds no banner.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertTrue(TestSupport.find(history.findViewById(R.id.ad_content), BannerView.class) != null);

        DataManager.sharedManager().setVip(true);
        history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View ad = history.findViewById(R.id.ad_content);
        assertEquals(0, ad.getLayoutParams().height);
        assertEquals(null, TestSupport.find(ad, BannerView.class));
    }
}
