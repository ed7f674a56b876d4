package com.welbelix.textocr;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

/**
 * General text recognition with line locations through the OCR SDK; the listener gets the
 * service's JSON, or the error's message when it fails.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneral(String filePath, final ServiceListener listener) {
        GeneralParams param = new GeneralParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance().recognizeGeneral(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // The raw response text; callers parse it themselves.
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // Errors reach the same callback, so callers tell them apart only by whether the
                // text parses as the expected JSON.
                listener.onResult(error.getMessage());
            }
        });
    }
}
