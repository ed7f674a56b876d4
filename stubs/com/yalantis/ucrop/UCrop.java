// Stand-in for the uCrop library's entry point (not served by the registries here). It opens
// UCropActivity, a plain stand-in screen, with the two Uris.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_FREE_STYLE_CROP = "com.yalantis.ucrop.FreeStyleCrop";

    private final Intent intent = new Intent();

    public static UCrop of(Uri source, Uri destination) {
        UCrop crop = new UCrop();
        crop.intent.putExtra(EXTRA_INPUT_URI, source);
        crop.intent.putExtra(EXTRA_OUTPUT_URI, destination);
        return crop;
    }

    public UCrop withOptions(Options options) {
        // Only the free-style flag is carried; the real UCrop passes every option set.
        intent.putExtra(EXTRA_FREE_STYLE_CROP, options.freeStyleCrop);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        boolean freeStyleCrop;

        public void setFreeStyleCropEnabled(boolean enabled) {
            freeStyleCrop = enabled;
        }
    }
}
