// Stand-in for the Baidu OCR SDK's request for general recognition (not served by any registry).
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
