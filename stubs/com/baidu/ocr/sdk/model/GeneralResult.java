// Stand-in for the Baidu OCR SDK's recognition result (not served by any registry).
package com.baidu.ocr.sdk.model;

public class GeneralResult {
    private String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
