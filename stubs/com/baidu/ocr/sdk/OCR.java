// Stand-in for the Baidu OCR SDK (not served by any registry). The token service is a plain
// stand-in that issues a token; recognition hands the picture to the tesseract command
// (chi_sim) and answers JSON of the service's shape: "words_result", each with "words" and a
// "location" of left, top, width and height. Work runs off the UI thread; answers come on it.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OCR {
    private static OCR instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * Unlike the Baidu SDK, which requests a token from its authorization service using ak and sk,
     * this stub ignores context, ak and sk. It makes a random token locally that expires 30 days
     * later (30 × 24 × 3600 × 1000 = 2,592,000,000 ms).
     */
    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        final AccessToken token = new AccessToken(UUID.randomUUID().toString(), System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(token);
            }
        });
    }

    public void recognizeGeneral(final GeneralParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                String error = null;
                try {
                    // Only the image file is read from params; unlike the real service, any other
                    // recognition options set in GeneralParams have no effect here.
                    json = recognize(params.getImageFile().getAbsolutePath());
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String res = json;
                final String err = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (res != null) {
                            listener.onResult(new GeneralResult(res));
                        } else {
                            listener.onError(new OCRError(err));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs tesseract in TSV mode and groups its words (level 5) by line (block, paragraph, line),
     * each line keeping the box that tesseract gives it (level 4).
     */
    private static String recognize(String path) throws Exception {
        Process process = new ProcessBuilder("tesseract", path, "stdout", "-l", "chi_sim", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Map<String, int[]> boxes = new LinkedHashMap<String, int[]>();
        Map<String, StringBuilder> texts = new LinkedHashMap<String, StringBuilder>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] f = line.split("\t", -1);
            if (f.length < 12 || !f[0].matches("\\d+")) {
                continue;
            }
            String key = f[2] + "/" + f[3] + "/" + f[4];
            int level = Integer.parseInt(f[0]);
            if (level == 4) {
                boxes.put(key, new int[]{Integer.parseInt(f[6]), Integer.parseInt(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9])});
            } else if (level == 5 && f[11].trim().length() > 0) {
                StringBuilder sb = texts.get(key);
                if (sb == null) {
                    texts.put(key, sb = new StringBuilder());
                }
                String word = f[11].trim();
                // Words of Latin text are spaced; Chinese characters are not.
                if (sb.length() > 0 && isLatin(sb.charAt(sb.length() - 1)) && isLatin(word.charAt(0))) {
                    sb.append(' ');
                }
                sb.append(word);
            }
        }
        if (process.waitFor() != 0) {
            throw new Exception("tesseract failed");
        }
        JSONArray results = new JSONArray();
        for (Map.Entry<String, StringBuilder> entry : texts.entrySet()) {
            int[] box = boxes.get(entry.getKey());
            JSONObject location = new JSONObject();
            location.put("left", box[0]);
            location.put("top", box[1]);
            location.put("width", box[2]);
            location.put("height", box[3]);
            JSONObject item = new JSONObject();
            item.put("words", entry.getValue().toString());
            item.put("location", location);
            results.put(item);
        }
        JSONObject res = new JSONObject();
        res.put("log_id", System.currentTimeMillis());
        res.put("words_result_num", results.length());
        res.put("words_result", results);
        return res.toString();
    }

    private static boolean isLatin(char c) {
        return c < 0x2e80;
    }
}
