/*
 * Holds one scanned page: its image and thumbnail file names, relative to the app directory, plus
 * its OCR text.
 */
package com.welbelix.textocr;

public class OcrPageInfo {
    public String bigFileName;
    public String thumbFileName;
    public String ocrResult;
    
    public int mode = 0;
    
    public String bigFilePath() {
        return UIApplication.mAppPath+bigFileName;
    }
    
    public String thumbFilePath() {
        return UIApplication.mAppPath+thumbFileName;
    }
}
