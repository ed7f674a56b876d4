/*
 * Drives the settings screen of the app from MainActivity under Robolectric. It checks buying
 * through the payment stub, restoring against an unreachable server, the pages opened by rate,
 * feedback and contact, clearing the cache, recommended app rows and their downloads, and when
 * interstitial ads get loaded. Each step starts the next screen with TestSupport.startNext, which
 * takes the intent the previous activity recorded. Singletons are cleared before each test and the
 * stub's static paid flag is cleared after it, so no test sees state left by another.
 */
package com.welbelix.textocr;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welbelix.lib.AppInfo;
import com.welbelix.lib.RemoteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Rebuilt for each test in setUp; openSettings and the interstitial test start further screens
     * from it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must run before MainActivity is built, so the activity creates fresh DataManager and
        // RemoteManager instances instead of reusing ones left by an earlier test.
        TestSupport.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // PayTask's paid flag is static and outlives the test, so leaving it true would make
        // purchases in later tests succeed.
        PayTask.setPaidForTest(false);
    }

    private SettingsActivity openSettings() {
        // Under Robolectric the click only records an intent; startNext then builds
        // SettingsActivity from that intent.
        main.findViewById(R.id.btn_settings).performClick();
        return TestSupport.startNext(main, SettingsActivity.class);
    }

    @Test
    public void purchaseIsRefusedUnpaidAndLiftsTheLimitWhenPaid() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btn_purchase).performClick();
        PurchaseActivity purchase = TestSupport.startNext(settings, PurchaseActivity.class);
        // With the stub's default answer of resultStatus 6001, the purchase is refused with a
        // toast and VIP stays off.
        purchase.findViewById(R.id.btn_buy).performClick();
        assertEquals("购买未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(DataManager.sharedManager().isVip());

        // Now payV2 answers 9000, so the second tap turns VIP on, finishes the purchase screen and
        // turns showAd off.
        PayTask.setPaidForTest(true);
        purchase.findViewById(R.id.btn_buy).performClick();
        assertTrue(DataManager.sharedManager().isVip());
        assertTrue(purchase.isFinishing());
        assertFalse(DataManager.sharedManager().showAd());
    }

    @Test
    public void restoreFindsNothingOnTheUnreachableServerAndThanksAVip() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btn_restore).performClick();
        final Dialog hud = ShadowDialog.getLatestDialog();
        // The progress dialog's label is the first TextView found depth first in its window.
        final TextView label = TestSupport.find(hud.getWindow().getDecorView(), TextView.class);
        assertEquals("恢复中...", label.getText().toString());
        // The restore lookup finishes off the UI thread, so the main looper is idled in 20 ms
        // steps until the label shows the not-found message.
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean met() {
                return label.getText().toString().startsWith("抱歉，没有找到");
            }
        });
        // The dialog is still up once the message shows; moving the looper clock on 2000 ms lets
        // its delayed dismissal run.
        assertTrue(hud.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(hud.isShowing());
        assertFalse(DataManager.sharedManager().isVip());

        DataManager.sharedManager().setVip(true);
        // For a user who is already VIP, restore answers at once with a thank-you toast, without
        // any looper idling.
        settings.findViewById(R.id.btn_restore).performClick();
        assertEquals("您已经是高级版，谢谢支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateFeedbackAndContactOpenTheirPages() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btn_rate).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check reads only the
        // intent from its own click.
        assertEquals("market://details?id=com.welbelix.textocr", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.btn_feedback).performClick();
        assertEquals("请私信联系微博 @示例开发者", ShadowToast.getTextOfLatestToast());
        assertEquals("https://weibo.com/u/1234567890", shadowOf(settings).getNextStartedActivity().getDataString());

        // Installing the com.sina.weibo package in the shadow package manager makes contact open a
        // sinaweibo: URI for the same uid.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(settings.getPackageManager()).installPackage(weibo);
        settings.findViewById(R.id.btn_contact).performClick();
        assertEquals("sinaweibo://userinfo?uid=1234567890", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.btn_clear).performClick();
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendedAppsDownloadAndHideInReview() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon_url", "https://apps.example/icon.png");
        map.put("title", "扫描王");
        map.put("desc", "扫描文件");
        map.put("download_url", "https://apps.example/app.apk");
        // The app is added before SettingsActivity is built, and its row is present as soon as the
        // screen is set up.
        RemoteManager.sharedManager().recommandApps.add(new AppInfo(map));

        SettingsActivity settings = openSettings();
        LinearLayout apps = (LinearLayout) settings.findViewById(R.id.container_apps);
        assertEquals(1, apps.getChildCount());
        View row = apps.getChildAt(0);
        assertEquals("扫描王", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.findViewById(R.id.btn_download).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The download button enqueues one DownloadManager request; the shadow keeps it so its URI
        // can be read back.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://apps.example/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        RemoteManager.sharedManager().settings.put("in_review", true);
        // A new SettingsActivity is built so in_review is set before the screen is created; that
        // screen hides the header and adds no rows.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.header_apps).getVisibility());
        assertEquals(0, ((LinearLayout) settings.findViewById(R.id.container_apps)).getChildCount());
    }

    @Test
    public void interstitialsLoadOnlyWhenAllowed() throws Exception {
        OcrInfo ocr = DataManager.sharedManager().insertOcr("文字", new ArrayList<String>());
        OcrResultActivity.startActivity(main, ocr);
        // With default state the result screen sets iad, its interstitial.
        assertNotNull(TestSupport.startNext(main, OcrResultActivity.class).iad);

        String brand = Build.BRAND;
        // Build.BRAND is static final; ReflectionHelpers overwrites it, and the finally block
        // restores it so later tests see the usual brand.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HUAWEI");
        try {
            OcrResultActivity.startActivity(main, ocr);
            assertNull(TestSupport.startNext(main, OcrResultActivity.class).iad);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
        // A VIP user gets no interstitial either, checked here on the translate screen.
        DataManager.sharedManager().setVip(true);
        TranslateActivity.startActivity(main, "文字");
        assertNull(TestSupport.startNext(main, TranslateActivity.class).iad);
    }
}
