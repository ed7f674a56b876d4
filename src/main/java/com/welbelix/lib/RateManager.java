/*
 * Keeps one lazily created instance whose only job is launching a market: link built from the
 * running package name.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateManager {

    private static RateManager _instance = null;

    /**
     * Creates the instance on the first call; it holds no state.
     */
    public static RateManager sharedManager() {
        if (_instance == null) {
            _instance = new RateManager();
        }
        return _instance;
    }

    /**
     * Opens this app's page in the app store.
     */
    public void rateMe(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app that handles market: links, startActivity throws ActivityNotFoundException
        // to the caller.
        context.startActivity(intent);
    }
}
