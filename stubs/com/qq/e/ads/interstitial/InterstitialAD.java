// Stand-in for the GDT ad SDK's interstitial (an ad service, not rebuilt here): it serves no ad;
// loadAD answers onNoAD, so show is never reached.
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(new AdError(5004, "no ad"));
        }
    }

    public void show() {
    }
}
