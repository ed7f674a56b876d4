// Stand-in for the Alipay payment SDK (a billing service, not rebuilt here). It answers unpaid
// (resultStatus 6001, cancelled); only a test's own call to setPaidForTest makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid = false;

    /**
     * The activity is ignored, so no payment screen is shown.
     */
    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", orderInfo);
        return result;
    }
}
