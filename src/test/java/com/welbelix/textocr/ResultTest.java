/*
 * Robolectric tests of OcrResultActivity on a record made directly through DataManager.insertOcr,
 * opened from a MainActivity built in setUp. They cover saving with a title prompt, copying,
 * sharing, translating, the page-by-page proofread panel, and the save-or-discard prompt shown
 * when leaving with changed text. The last test checks that insertOcr stores a copy of the picture
 * in the app folder.
 */
package com.welbelix.textocr;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbelix.lib.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Copies each named test picture into UIApplication.mAppPath as name.jpg and passes the bare
     * file names to insertOcr. So imageUrls hold names relative to the files folder, and
     * imagePathFor turns them back into full paths.
     */
    private OcrResultActivity open(String text, String... pictures) throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        for (String picture : pictures) {
            FileHelper.copyFile(TestSupport.picture(picture, picture), new File(UIApplication.mAppPath + picture + ".jpg"));
            names.add(picture + ".jpg");
        }
        OcrInfo ocr = DataManager.sharedManager().insertOcr(text, names);
        OcrResultActivity.startActivity(main, ocr);
        return TestSupport.startNext(main, OcrResultActivity.class);
    }

    @Test
    public void saveWithTitleCopyExportAndTranslate() throws Exception {
        OcrResultActivity result = open("第一行\n第二行", "p1");
        OcrInfo ocr = DataManager.sharedManager().ocrs.get(0);
        EditText edit = (EditText) result.findViewById(R.id.edit_content);
        assertEquals("第一行\n第二行", edit.getText().toString());

        // btn_more writes the edited text into the record at once, before the title dialog is
        // answered.
        edit.setText("改过的文字");
        result.findViewById(R.id.btn_more).performClick();
        assertEquals("改过的文字", ocr.getContent());
        // The title prompt is the support-library AlertDialog, not the platform one, hence the
        // explicit class.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), EditText.class).setText("我的标题");
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // After the title is given, the saved toast points to the history list on the home screen.
        // The title is stored, the digest follows the new text, and data.json holds the title.
        assertEquals("保存成功，您可在首页历史记录中查看", ShadowToast.getTextOfLatestToast());
        assertEquals("我的标题", ocr.title);
        assertEquals("改过的文字", ocr.digest);
        assertTrue(FileHelper.readFileAsString(UIApplication.mAppPath + "data.json").contains("我的标题"));

        // With a title the next save asks nothing.
        result.findViewById(R.id.btn_more).performClick();
        // The latest dialog is still the same one, which shows no second title prompt opened.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // tab1 copies the current text to the clipboard and confirms with a toast.
        result.findViewById(R.id.tab1).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("改过的文字", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // tab2 shares whatever is in the editor now, even if unsaved. It sends a chooser wrapping
        // an ACTION_SEND intent, with the text as EXTRA_TEXT and a file holding the same text as
        // EXTRA_STREAM.
        edit.setText("导出的文字");
        result.findViewById(R.id.tab2).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("导出的文字", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("导出的文字", FileHelper.readFileAsString(stream.getPath()));

        // tab3 opens TranslateActivity.
        result.findViewById(R.id.tab3).performClick();
        Intent translate = shadowOf(result).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), translate.getComponent().getClassName());
    }

    @Test
    public void proofreadPagesAndTheBackPrompt() throws Exception {
        OcrResultActivity result = open("文字", "p1", "p2");
        OcrInfo ocr = DataManager.sharedManager().ocrs.get(0);
        View container = result.findViewById(R.id.check_container);
        TextView indicator = (TextView) result.findViewById(R.id.tv_page);

        // tab4 shows the proofread panel for a two-picture record; the page label reads 第1/2页 and
        // moves with prev and next.
        result.findViewById(R.id.tab4).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("第1/2页", indicator.getText().toString());
        // Prev on the first page and next on the last page do not move; each only shows a toast.
        result.findViewById(R.id.btn_prev).performClick();
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        result.findViewById(R.id.btn_next).performClick();
        assertEquals("第2/2页", indicator.getText().toString());
        result.findViewById(R.id.btn_next).performClick();
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        result.findViewById(R.id.btn_prev).performClick();
        assertEquals("第1/2页", indicator.getText().toString());
        result.findViewById(R.id.tab4).performClick();
        assertEquals(View.GONE, container.getVisibility());

        // Back with changed text asks first. The negative answer closes the screen and leaves the
        // stored content as it was.
        EditText edit = (EditText) result.findViewById(R.id.edit_content);
        edit.setText("放弃的文字");
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(result.isFinishing());
        TestSupport.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(result.isFinishing());
        assertEquals("文字", ocr.getContent());

        // The same record is opened again from main, now with its original text.
        OcrResultActivity.startActivity(main, ocr);
        result = TestSupport.startNext(main, OcrResultActivity.class);
        ((EditText) result.findViewById(R.id.edit_content)).setText("保存的文字");
        // btn_back with changes and the positive answer saves both the content and the digest,
        // then closes.
        result.findViewById(R.id.btn_back).performClick();
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(result.isFinishing());
        assertEquals("保存的文字", ocr.getContent());
        assertEquals("保存的文字", ocr.digest);
    }

    @Test
    public void aRecordWithoutPicturesHasNothingToProofread() throws Exception {
        // With no pictures, tab4 only shows a no-picture toast and the panel stays hidden.
        OcrResultActivity result = open("文字");
        result.findViewById(R.id.tab4).performClick();
        assertEquals("没有对应图片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, result.findViewById(R.id.check_container).getVisibility());
        // Unchanged text closes without asking.
        result.findViewById(R.id.btn_back).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void insertOcrCopiesThePictureUnderANewName() throws Exception {
        // The record's picture must sit inside the app files folder under a path other than the
        // source, and be the same length as the source, so the caller's file is copied, not moved
        // or referenced.
        File picture = TestSupport.picture("photo", "PHOTO");
        OcrInfo ocr = DataManager.sharedManager().insertOcr("识别的文字", picture.getAbsolutePath());

        assertEquals(ocr, DataManager.sharedManager().ocrs.get(0));
        assertEquals("识别的文字", ocr.getContent());
        assertTrue(ocr.imagePathFor(0).startsWith(UIApplication.mAppPath));
        assertFalse(ocr.imagePathFor(0).equals(picture.getAbsolutePath()));
        assertEquals(picture.length(), new File(ocr.imagePathFor(0)).length());
    }
}
