// Stand-in for the TalkingData analytics SDK (not served by the registries here): the device id is
// Android's ANDROID_ID.
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;

public class TCAgent {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
