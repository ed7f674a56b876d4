package com.welbelix.textocr;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The one temp picture that the camera, the picker and the crop screen write to.
     */
    public static File getSaveFile(Context context) {
        // Each write replaces the last picture, so only one can be in use at a time.
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
