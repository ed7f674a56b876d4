/*
 * Holds one recommended app's icon address, title, description and download address, copied from a
 * parsed settings map.
 */
package com.welbelix.lib;

import java.util.Map;

/**
 * One recommended app from the remote settings.
 */
public class AppInfo {
    public String iconUrl;
    public String title;
    public String desc;
    public String downloadUrl;

    /**
     * A missing key leaves its field null; a non-string value throws ClassCastException.
     */
    public AppInfo(Map<String, Object> map) {
        iconUrl = (String) map.get("icon_url");
        title = (String) map.get("title");
        desc = (String) map.get("desc");
        downloadUrl = (String) map.get("download_url");
    }
}
