/*
 * Tests the translate screen against a MockWebServer whose URL is saved as translate_url in shared
 * preferences, so the screen's requests go to the local server. The screen translates as soon as
 * it opens, so each answer is queued before the screen is built. The server returns answers in the
 * order they were queued. Requests are read back in order with takeRequest, and their form bodies
 * are decoded to check fields and the signature. A separate test covers a refusing answer and a
 * server that is shut down; both leave the previous result and show the same failure toast.
 */
package com.welbelix.textocr;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.welbelix.lib.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and answer
     * queue.
     */
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server.start();
        // commit writes synchronously, so the URL is stored before any activity reads it.
        UIApplication.getSharedPreferences().edit().putString("translate_url", server.url("/translate").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private TranslateActivity open(String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TranslateActivity.startActivity(main, text);
        return TestSupport.startNext(main, TranslateActivity.class);
    }

    private void waitForAnswer() throws Exception {
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean met() {
                // The latest dialog is the progress dialog shown for the request; waiting for it
                // to close covers both the success and the failure path.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            // The limit of 2 splits only at the first '=', so an '=' inside a value stays in that
            // value before it is URL-decoded as UTF-8.
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    @Test
    public void translatesOnOpenAndAgainInTheChosenMode() throws Exception {
        // The first answer serves the translation done on open, the second the later tap on
        // translate.
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"data\":{\"trans_text\":\"Hello world\"}}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"data\":{\"trans_text\":\"Hello, world\"}}"));
        TranslateActivity translate = open("你好 世界");
        EditText result = (EditText) translate.findViewById(R.id.edit_content);
        waitForAnswer();
        assertEquals("Hello world", result.getText().toString());

        Map<String, String> form = form(server.takeRequest());
        // On open the default mode is used, which sends type 0.
        assertEquals("0", form.get("type"));
        assertEquals("你好 世界", form.get("text"));
        // Rebuilds the signed string: fields in key-name order (app_id, nonce_str, text,
        // time_stamp, type), the text URL-encoded, then app_key appended; its upper-cased MD5 must
        // equal sign.
        String signed = "app_id=" + form.get("app_id") + "&nonce_str=" + form.get("nonce_str")
                + "&text=" + URLEncoder.encode("你好 世界", "UTF-8") + "&time_stamp=" + form.get("time_stamp")
                + "&type=0&app_key=YOUR_APP_KEY";
        assertEquals(FileHelper.md5(signed).toUpperCase(), form.get("sign"));

        translate.findViewById(R.id.btn_mode).performClick();
        // Item 3 of the mode list relabels the button and makes the next request send type 15.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("中文 -> 日文", ((Button) translate.findViewById(R.id.btn_mode)).getText().toString());
        translate.findViewById(R.id.btn_translate).performClick();
        waitForAnswer();
        assertEquals("15", form(server.takeRequest()).get("type"));
        assertEquals("Hello, world", result.getText().toString());

        ClipboardManager clipboard = (ClipboardManager) translate.getSystemService(Context.CLIPBOARD_SERVICE);
        // copy1 copies the source text and copy2 the result, each with the same toast.
        translate.findViewById(R.id.btn_copy1).performClick();
        assertEquals("你好 世界", clipboard.getText().toString());
        translate.findViewById(R.id.btn_copy2).performClick();
        assertEquals("Hello, world", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalOrNoServiceSaysTranslationFailed() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"data\":{\"trans_text\":\"first\"}}"));
        // A nonzero ret is taken as a refusal: a failure toast appears and the earlier result
        // stays in the field.
        server.enqueue(new MockResponse().setBody("{\"ret\":16389,\"msg\":\"refused\"}"));
        TranslateActivity translate = open("文字");
        EditText result = (EditText) translate.findViewById(R.id.edit_content);
        waitForAnswer();

        translate.findViewById(R.id.btn_translate).performClick();
        waitForAnswer();
        assertEquals("翻译失败", ShadowToast.getTextOfLatestToast());
        assertEquals("first", result.getText().toString());

        // With the server down the request cannot connect, and resetting toasts makes sure the
        // toast checked below comes from this attempt.
        server.shutdown();
        ShadowToast.reset();
        translate.findViewById(R.id.btn_translate).performClick();
        waitForAnswer();
        assertEquals("翻译失败", ShadowToast.getTextOfLatestToast());
        assertEquals("first", result.getText().toString());
    }
}
