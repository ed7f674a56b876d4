// Stand-in for the GDT ad SDK's interstitial listener (an ad service, not rebuilt here).
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError adError);

    public abstract void onADReceive();
}
