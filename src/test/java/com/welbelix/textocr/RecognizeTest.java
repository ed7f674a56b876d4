/*
 * End-to-end tests of recognition. Pages are added on ImagesSelectActivity, recognized on
 * ImagesOcrActivity, edited one at a time on OcrPageActivity, and saved as one record shown on
 * OcrResultActivity. Pages reach these screens through the static g_pages lists and the single
 * g_page, and the final record goes to DataManager and data.json. The last test nulls those
 * statics to check that each screen closes at once when rebuilt without them.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecognizeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Presses go on the select screen, then runs the looper until ImagesOcrActivity reports
     * finished, so callers see every page in its final state.
     */
    private ImagesOcrActivity recognize(ImagesSelectActivity select) throws Exception {
        select.findViewById(R.id.btn_go).performClick();
        final ImagesOcrActivity ocr = TestSupport.startNext(select, ImagesOcrActivity.class);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean met() {
                return ocr.finished;
            }
        });
        return ocr;
    }

    /**
     * Reads the status label of the grid cell at position; the cell must already be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private String cellText(Activity activity, int position) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recycle_view);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_view)).getText().toString();
    }

    @Test
    public void pagesAreRecognizedAndSavedAsOneRecord() throws Exception {
        // Three pages, the middle one blank, so the run has a failed page between two readable
        // ones.
        ImagesSelectActivity select = TestSupport.openScan();
        TestSupport.addPageFromGallery(select, TestSupport.picture("text", "HELLO", "SECOND LINE"));
        TestSupport.addPageFromGallery(select, TestSupport.picture("blank"));
        TestSupport.addPageFromGallery(select, TestSupport.picture("more", "你好世界", "THIRD PAGE"));

        select.findViewById(R.id.btn_go).performClick();
        final ImagesOcrActivity ocr = TestSupport.startNext(select, ImagesOcrActivity.class);
        // Right after the screen opens, page 0 is being recognized and page 1 is still waiting.
        assertEquals("正在识别", cellText(ocr, 0));
        assertEquals("等待识别", cellText(ocr, 1));
        // Pressing go before the run is finished only shows a please-wait toast and opens nothing.
        ocr.findViewById(R.id.btn_go).performClick();
        assertEquals("识别还未完成，请耐心等待", ShadowToast.getTextOfLatestToast());
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean met() {
                return ocr.finished;
            }
        });
        // The lines of one page are joined with a single newline.
        assertEquals("HELLO\nSECOND LINE", ImagesOcrActivity.g_pages.get(0).ocrResult);
        assertEquals("识别完成\n可查看", cellText(ocr, 0));
        assertEquals("识别失败", cellText(ocr, 1));
        assertEquals("你好世界\nTHIRD PAGE", ImagesOcrActivity.g_pages.get(2).ocrResult);

        // Go now opens the result screen and finishes the recognition screen; when its result
        // reaches the select screen, that screen finishes too.
        ocr.findViewById(R.id.btn_go).performClick();
        OcrResultActivity result = TestSupport.startNext(ocr, OcrResultActivity.class);
        assertTrue(ocr.isFinishing());
        TestSupport.returnResult(ocr, select);
        assertTrue(select.isFinishing());

        // Readable pages are joined with a blank line between them; the failed blank page adds no
        // text.
        String text = "HELLO\nSECOND LINE\n\n你好世界\nTHIRD PAGE";
        assertEquals(text, ((EditText) result.findViewById(R.id.edit_content)).getText().toString());
        OcrInfo saved = DataManager.sharedManager().ocrs.get(0);
        assertEquals(text, saved.getContent());
        // Only the two readable pages keep pictures, so the third page's big file is picture index
        // 1.
        assertEquals(2, saved.imageUrls.size());
        assertEquals(ImagesOcrActivity.g_pages.get(2).bigFilePath(), saved.imagePathFor(1));

        // The record comes back from data.json after a restart.
        TestSupport.reset();
        OcrInfo loaded = DataManager.sharedManager().ocrs.get(0);
        assertEquals(saved.ocrID, loaded.ocrID);
        assertEquals(saved.imageUrls, loaded.imageUrls);
        assertEquals(saved.createDate(), loaded.createDate());
        assertEquals(text, loaded.getContent());
    }

    @Test
    public void aRecognizedPageCanBeEditedSavedAndProofread() throws Exception {
        ImagesSelectActivity select = TestSupport.openScan();
        TestSupport.addPageFromGallery(select, TestSupport.picture("text", "HELLO"));
        TestSupport.addPageFromGallery(select, TestSupport.picture("blank"));
        ImagesOcrActivity ocr = recognize(select);
        OcrPageInfo page = ImagesOcrActivity.g_pages.get(0);
        RecyclerView rv = (RecyclerView) ocr.findViewById(R.id.recycle_view);

        // The failed page at position 1 opens nothing when tapped; the readable page at 0 opens
        // the page editor.
        TestSupport.tap(rv, 1);
        assertNull(shadowOf(ocr).peekNextStartedActivity());
        TestSupport.tap(rv, 0);
        OcrPageActivity pageView = TestSupport.startNext(ocr, OcrPageActivity.class);
        // The title shows position and count, here 1/2.
        assertEquals("1/2", ((TextView) pageView.findViewById(R.id.title)).getText().toString());
        EditText edit = (EditText) pageView.findViewById(R.id.edit_content);
        assertEquals("HELLO", edit.getText().toString());

        // The correction image starts hidden, and tab4 toggles it on and off.
        View image = pageView.findViewById(R.id.imageview_correct);
        assertEquals(View.GONE, image.getVisibility());
        pageView.findViewById(R.id.tab4).performClick();
        assertEquals(View.VISIBLE, image.getVisibility());
        pageView.findViewById(R.id.tab4).performClick();
        assertEquals(View.GONE, image.getVisibility());

        edit.setText("HELLO!");
        // btn_more saves the edit straight into the shared OcrPageInfo and shows a saved toast.
        pageView.findViewById(R.id.btn_more).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("HELLO!", page.ocrResult);

        // Back with unsaved changes asks first and keeps the screen open. The negative answer
        // closes it and keeps the last saved text.
        edit.setText("HELLO?");
        pageView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(pageView.isFinishing());
        TestSupport.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(pageView.isFinishing());
        assertEquals("HELLO!", page.ocrResult);

        TestSupport.tap(rv, 0);
        pageView = TestSupport.startNext(ocr, OcrPageActivity.class);
        ((EditText) pageView.findViewById(R.id.edit_content)).setText("HELLO.");
        // btn_back with changes asks the same question; the positive answer saves, then closes.
        pageView.findViewById(R.id.btn_back).performClick();
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(pageView.isFinishing());
        assertEquals("HELLO.", page.ocrResult);
    }

    @Test
    public void screensRestoredWithoutTheirPagesClose() {
        // Clears every static the four screens read their data from, including the private g_ocr
        // through reflection.
        ImagesSelectActivity.g_pages = null;
        ImagesOcrActivity.g_pages = null;
        OcrPageActivity.g_page = null;
        ReflectionHelpers.setStaticField(OcrResultActivity.class, "g_ocr", null);
        for (Class<? extends Activity> c : Arrays.asList(ImagesSelectActivity.class, ImagesOcrActivity.class, OcrPageActivity.class, OcrResultActivity.class)) {
            // Creating with a saved-state Bundle rebuilds each screen the way the system would
            // after process death; with its data gone, each one must finish itself.
            assertTrue(Robolectric.buildActivity(c).create(new Bundle()).get().isFinishing());
        }
    }
}
