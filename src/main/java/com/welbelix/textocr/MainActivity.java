/*
 * Wires the three buttons. Scan asks DataManager whether use is limited: if so it shows a notice
 * and opens the purchase screen, otherwise it counts a use and opens the page picker with no
 * pages; history and settings open their screens.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;

/**
 * Home screen: scan, history and settings.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lays the window under a translucent status bar and switches its icons to the dark style
        // for a light background.
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);

        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataManager.sharedManager().isLimited()) {
                    Toast.makeText(MainActivity.this, "今日免费次数已用完，购买高级版可无限使用", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(MainActivity.this, PurchaseActivity.class));
                } else {
                    // The use is counted before the picker opens, so backing out of it still
                    // counts.
                    DataManager.sharedManager().updateUse();
                    // An empty list starts a new scan with no pages yet.
                    ImagesSelectActivity.showImages(new ArrayList<OcrPageInfo>(), MainActivity.this);
                }
            }
        });
        findViewById(R.id.btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.startSetting(MainActivity.this);
            }
        });
    }
}
