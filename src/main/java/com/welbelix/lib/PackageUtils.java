/*
 * Checks for an installed package through the package manager and builds a view intent for a Weibo
 * profile from the result.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtils {

    /**
     * Opens the profile in the Weibo app when it is installed, else on the web.
     */
    public static void jumpToWeiboProfileInfo(Context context, String uid) {
        Intent intent;
        if (isInstalled(context, "com.sina.weibo")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=" + uid));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://weibo.com/u/" + uid));
        }
        // NEW_TASK lets the call work from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
