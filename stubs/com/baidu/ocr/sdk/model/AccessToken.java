// Stand-in for the Baidu OCR SDK's access token (not served by any registry).
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private String accessToken;
    private long expiresTime;

    public AccessToken(String accessToken, long expiresTime) {
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The stand-in's tokens carry no licence. */
    public String getLic() {
        return null;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
