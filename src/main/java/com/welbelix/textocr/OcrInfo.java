/*
 * A record is either made new, stamped with the current time, or rebuilt from a map read from
 * data.json; encodeAsDic writes the same keys back, so the constructor and encodeAsDic must stay
 * in step. Image paths are made by prefixing UIApplication.mAppPath, so imageUrls holds names
 * relative to it.
 */
package com.welbelix.textocr;

import com.welbelix.lib.FileHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One saved record. The text lives in its own file, ocrID + ".txt" under mAppPath; the rest is
 * kept in data.json through encodeAsDic.
 */
public class OcrInfo {
    public String ocrID;
    public String title;
    public String digest;
    public ArrayList<String> imageUrls;
    private long createTime;

    /**
     * Only the time is set; ocrID, title and the rest stay null until the caller fills them.
     */
    public OcrInfo() {
        createTime = System.currentTimeMillis();
    }

    /**
     * Missing keys leave fields null. create_time goes through Number because parsed JSON may give
     * Integer or Long; without it createTime stays 0, the epoch start.
     */
    public OcrInfo(Map map) {
        ocrID = (String) map.get("ocr_id");
        title = (String) map.get("title");
        digest = (String) map.get("digest");
        if (map.get("image_urls") != null) {
            // Copies the list, so later changes to imageUrls do not touch the parsed map.
            imageUrls = new ArrayList<String>((List<String>) map.get("image_urls"));
        }
        if (map.get("create_time") != null) {
            createTime = ((Number) map.get("create_time")).longValue();
        }
    }

    public HashMap<String, Object> encodeAsDic() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ocr_id", ocrID);
        map.put("title", title);
        map.put("digest", digest);
        // Stores the list itself, not a copy.
        map.put("image_urls", imageUrls);
        map.put("create_time", createTime);
        return map;
    }

    public String contentPath() {
        // With a null ocrID the name becomes "null.txt".
        return UIApplication.mAppPath + ocrID + ".txt";
    }

    public void saveContent(String content) {
        try {
            // Failures are only printed; getContent then finds an earlier file or none.
            FileHelper.writeFileAsString(contentPath(), content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved text, or "" when there is none.
     */
    public String getContent() {
        try {
            String content = FileHelper.readFileAsString(contentPath());
            return content == null ? "" : content;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Null when the record has no image i.
     */
    public String imagePathFor(int i) {
        if (imageUrls == null || i < 0 || i >= imageUrls.size()) {
            return null;
        }
        return UIApplication.mAppPath + imageUrls.get(i);
    }

    public String createDate() {
        // A new formatter on each call avoids sharing one between threads; it uses the default
        // locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createTime));
    }
}
