// Stand-in for the GDT ad SDK's banner (an ad service, not rebuilt here): an empty view that
// serves no ad; loadAD answers onNoAD.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
     * Ignored here, unlike the SDK's refresh interval.
     */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(new AdError(5004, "no ad"));
        }
    }
}
