// Stand-in for the update-checker library's download call (not served by the registries here):
// hands the file to Android's DownloadManager.
package com.loveplusplus.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class UpdateDialog {
    public static void goToDownload(Context context, String downloadUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
