/*
 * Builds one shared instance on first use: loads the JSON asset into settings, keeps the empty
 * default map if parsing fails, and turns each entry of the apps list into an AppInfo. inReview
 * and useBaidu then read flags from that map.
 */
package com.welbelix.lib;

import com.welbelix.textocr.UIApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Settings that steer the app: review mode, the OCR backend and the recommended apps, read from
 * remote_settings.json in the assets.
 */
public class RemoteManager {

    private static RemoteManager _instance = null;
    public Map<String, Object> settings = new HashMap<String, Object>();
    public ArrayList<AppInfo> recommandApps = new ArrayList<AppInfo>();

    public static RemoteManager sharedManager() {
        if (_instance == null) {
            _instance = new RemoteManager();
            // Loading happens once, inside the first call; later calls reuse what was loaded.
            _instance.loadSettings();
        }
        return _instance;
    }

    private void loadSettings() {
        try {
            InputStream in = UIApplication.getApp().getAssets().open("remote_settings.json");
            // The \\A delimiter makes next() return the whole stream as one token; an empty file
            // has no token and becomes "", which toMap turns into null.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            Map<String, Object> map = JsonHelper.toMap(scanner.hasNext() ? scanner.next() : "");
            in.close();
            if (map != null) {
                settings = map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when loading failed; the empty default map then gives no apps. Each element
        // must be a JSON object, or the cast throws.
        List<Object> apps = (List<Object>) settings.get("apps");
        for (int i = 0; apps != null && i < apps.size(); i++) {
            recommandApps.add(new AppInfo((Map<String, Object>) apps.get(i)));
        }
    }

    public boolean inReview() {
        // Only a JSON true enables it; a missing key or the string "true" does not.
        return Boolean.TRUE.equals(settings.get("in_review"));
    }

    public boolean useBaidu() {
        // Defaults to true: only an explicit JSON false turns it off.
        return !Boolean.FALSE.equals(settings.get("use_baidu"));
    }
}
