/*
 * Shows the offer with a back button and a buy button. Buying makes a random UUID as the order
 * string and runs the payment; on success it marks the user VIP through DataManager and reports
 * the order through IapManager before closing, and any other status leaves the screen open.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.githang.statusbar.StatusBarCompat;
import com.welbelix.pay.IapManager;

import java.util.Map;
import java.util.UUID;

/**
 * The VIP offer: no daily limit and no ads, bought through the payment SDK.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String order = UUID.randomUUID().toString();
                // payV2 waits for the payment flow to end and returns its result map; true asks
                // the SDK to show its loading indicator.
                Map<String, String> result = new PayTask(PurchaseActivity.this).payV2(order, true);
                // 9000 is the payment SDK's code for a completed payment.
                if ("9000".equals(result.get("resultStatus"))) {
                    // VIP is set locally before the order is reported, so it holds whatever the
                    // upload does.
                    DataManager.sharedManager().setVip(true);
                    IapManager.uploadIapInfo(PurchaseActivity.this, order);
                    Toast.makeText(PurchaseActivity.this, "购买成功，谢谢支持", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(PurchaseActivity.this, "购买未完成", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
