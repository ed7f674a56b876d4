/*
 * One shared instance sends a text to the translation service: a background task builds an MD5
 * request signature, posts the form with OkHttp, and onPostExecute parses the JSON reply and hands
 * data.trans_text to the observer. The form fields and the signed string must carry the same
 * values, or the signature will not match.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.os.AsyncTask;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Translates text through the Tencent AI text-translate service. The address is read from the
 * preferences ("translate_url"), with the service's own address as default.
 */
public class TranslateManager {
    static private TranslateManager _instance = null;

    static public TranslateManager sharedManager() {
        if (_instance == null) {
            _instance = new TranslateManager();
        }
        return _instance;
    }

    public interface TranslateFinishObserver {
        void onFinish(String str);
    }

    /**
     * mode is the service's type code. The observer is called on the UI thread with the
     * translation, or with null on any failure.
     */
    public void translateText(Activity activity, final String text, final int mode, final TranslateFinishObserver observer) {
        // Read on the calling thread before the task starts, so a changed preference applies from
        // the next call.
        final String url = UIApplication.getSharedPreferences().getString("translate_url", "https://api.ai.qq.com/fcgi-bin/nlp/nlp_texttranslate");
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String appID = "YOUR_APP_ID";
                    String appKey = "YOUR_APP_KEY";
                    // The nonce is the hash code of a fresh Random object, so it differs between
                    // calls; the time stamp is whole seconds since the epoch.
                    String salt = "" + (new Random().hashCode());
                    String timeStamp = "" + (new Date().getTime() / 1000l);

                    // Keys in ascending order, values URL-encoded, then app_key, which is never
                    // sent itself.
                    String signStr = "";
                    signStr += ("app_id=" + appID);
                    signStr += ("&nonce_str=" + salt);
                    // Only the signed copy is URL-encoded by hand; the form body encodes the raw
                    // text itself, so both carry the same value.
                    signStr += ("&text=" + URLEncoder.encode(text, "UTF-8"));
                    signStr += ("&time_stamp=" + timeStamp);
                    signStr += ("&type=" + mode);
                    signStr += ("&app_key=" + appKey);
                    // Upper-cased from md5's lower-case hex to form the sign field.
                    String sign = FileHelper.md5(signStr).toUpperCase();

                    FormBody.Builder formBody = new FormBody.Builder();
                    formBody.add("app_id", appID);
                    formBody.add("time_stamp", timeStamp);
                    formBody.add("nonce_str", salt);
                    formBody.add("type", "" + mode);
                    formBody.add("text", text);
                    formBody.add("sign", sign);
                    Request request = new Request.Builder().url(url).post(formBody.build()).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // The body is returned whatever the HTTP status; an error page then fails JSON
                    // parsing below and the observer gets null.
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String ret) {
                Map<String, Object> dic = ret == null ? null : JsonHelper.toMap(ret);
                // ret must be present and parse to 0, and data must be an object:
                // {"ret":0,"data":{"trans_text":"hi"}} yields "hi", while {"ret":1} yields null.
                if (dic == null || !dic.containsKey("ret") || Integer.parseInt(dic.get("ret").toString()) != 0
                        || !(dic.get("data") instanceof Map)) {
                    observer.onFinish(null);
                } else {
                    Object trans = ((Map<String, Object>) dic.get("data")).get("trans_text");
                    observer.onFinish(trans == null ? null : trans.toString());
                }
            }
        };
        // execute uses AsyncTask's default serial executor, so translations run one after another.
        task.execute();
    }
}
