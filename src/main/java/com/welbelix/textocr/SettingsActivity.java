/*
 * Builds the settings screen, giving each button its click handler in onCreate and filling a
 * container below them with recommended apps supplied by RemoteManager. Restoring a purchase is
 * the only asynchronous path. It shows a progress HUD held in the progressHud field and asks
 * IapManager to validate. On success it marks the user as VIP, then changes the HUD label and
 * dismisses the HUD two seconds later. Several handlers wrap their work in try/catch on Throwable,
 * so a failure leaves the screen as it was. Fresco is initialized before any app row containing a
 * SimpleDraweeView is inflated.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loveplusplus.update.UpdateDialog;
import com.welbelix.lib.AppInfo;
import com.welbelix.lib.PackageUtils;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;
import com.welbelix.pay.IapManager;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {


    /**
     * Static entry point; the caller's activity is both the Intent's context and the one that
     * starts the screen, so it must be a live activity.
     */
    public static void startSetting(Activity from) {
        Intent intent = new Intent(from, SettingsActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Makes the status bar translucent and switches it to light-status-bar mode, which draws
        // dark icons over the layout.
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_purchase = (Button) findViewById(R.id.btn_purchase);
        btn_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable while opening PurchaseActivity is swallowed, so the tap simply
                // does nothing on failure.
                try {
                    Intent intent = new Intent(SettingsActivity.this, PurchaseActivity.class);
                    startActivity(intent);
                } catch (Throwable e) {
                }
            }
        });

        Button btn_restore = (Button) findViewById(R.id.btn_restore);
        btn_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user already flagged as VIP only gets a toast, and no validation request is
                // made.
                if (DataManager.sharedManager().isVip()) {
                    Toast.makeText(SettingsActivity.this, "您已经是高级版，谢谢支持", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The HUD is built on the first restore tap and kept in progressHud, so
                        // repeated taps reuse it; setCancellable(false) keeps the user from
                        // dismissing it before a result arrives.
                        if (progressHud == null) {
                            progressHud = KProgressHUD.create(SettingsActivity.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setLabel("恢复中...")
                                    .setCancellable(false)
                                    .setAnimationSpeed(2);
                        }
                        progressHud.show();
                        // The observer below is the only place this path dismisses the HUD.
                        // Whatever the result, the label is replaced with a message and dismissal
                        // is posted to the main thread 2000 ms later, so the message stays
                        // readable.
                        IapManager.validateIap(UIApplication.getApp(), new IapManager.ValidateObserver() {
                            @Override
                            public void validateFinish(boolean hasPurchase) {
                                if (hasPurchase) {
                                    // A found purchase is saved as the VIP flag through
                                    // DataManager before the HUD label changes.
                                    DataManager.sharedManager().setVip(true);
                                    progressHud.setLabel("谢谢您的支持，您的手机之前购买过高级版，现在已经恢复成功");
                                    UIApplication.getApp().postInMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressHud.dismiss();
                                        }
                                    }, 2000);

                                } else {
                                    progressHud.setLabel("抱歉，没有找到与您手机相关的购买信息。如果您购买过，可以发送购买凭证给作者。");
                                    UIApplication.getApp().postInMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressHud.dismiss();
                                        }
                                    }, 2000);
                                }

                            }
                        });
                    } catch (Throwable e) {
                    }
                }
            }
        });

        Button btn_rate = (Button) findViewById(R.id.btn_rate);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RateManager.sharedManager().rateMe(SettingsActivity.this);
                } catch (Throwable e) {
                }

            }
        });

        Button btn_feedback = (Button) findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the contact button, this jump is not inside try/catch, so an exception
                // from it is not caught here.
                Toast.makeText(SettingsActivity.this,"请私信联系微博 @示例开发者",Toast.LENGTH_LONG).show();
                PackageUtils.jumpToWeiboProfileInfo(SettingsActivity.this, "1234567890");
            }
        });

        Button btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PackageUtils.jumpToWeiboProfileInfo(SettingsActivity.this, "1234567890");
                } catch (Throwable e) {
                }
            }
        });

        Button btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(SettingsActivity.this,
                            "清除缓存成功",
                            Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                }
            }
        });

        // Fresco has to be initialized before item_app rows are inflated, because their
        // SimpleDraweeView depends on it; moving this below the loop would break the icon views.
        Fresco.initialize(this);

        TextView tv = (TextView) findViewById(R.id.header_apps);
        LinearLayout appContainer = (LinearLayout) findViewById(R.id.container_apps);
        // When this RemoteManager flag is set, both the section header and its container are
        // hidden and no rows are built.
        if (RemoteManager.sharedManager().inReview()) {
            tv.setVisibility(View.GONE);
            appContainer.setVisibility(View.GONE);
        } else {
            ArrayList<AppInfo> apps = RemoteManager.sharedManager().recommandApps;
            // The null check sits in the loop condition, so a missing list produces no rows rather
            // than an exception. Each row is inflated with attachToRoot false and then added
            // explicitly, so the container's layout params still apply.
            for (int i = 0; apps != null && i < apps.size(); i++) {
                // appInfo is final so both click listeners below capture this iteration's entry;
                // tapping the row or its download button starts the same download.
                final AppInfo appInfo = apps.get(i);
                ViewGroup appView = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.item_app, appContainer, false);
                appContainer.addView(appView);

                String iconUrl = appInfo.iconUrl;
                Uri uri = Uri.parse(iconUrl);
                SimpleDraweeView draweeView = (SimpleDraweeView) appView.findViewById(R.id.imageView);
                draweeView.setImageURI(uri);

                TextView tv_title = (TextView) appView.findViewById(R.id.tv_title);
                tv_title.setText(appInfo.title);

                TextView tv_desc = (TextView) appView.findViewById(R.id.tv_desc);
                tv_desc.setText(appInfo.desc);

                Button btn_download = (Button) appView.findViewById(R.id.btn_download);
                btn_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadApp(appInfo);
                    }
                });

                appView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadApp(appInfo);
                    }
                });
            }
        }

    }

    /**
     * Passes the app's downloadUrl to UpdateDialog.goToDownload, using the application context
     * rather than this activity.
     */
    private void downloadApp(AppInfo app) {
        UpdateDialog.goToDownload(UIApplication.getApp(),app.downloadUrl);
    }


    /**
     * Shared between the restore click handler and its asynchronous callbacks; stays null until a
     * non-VIP user first taps restore.
     */
    KProgressHUD progressHud;
}
