/*
 * Runs text recognition on an image file and hands the result to an OcrFinishObserver as plain
 * text with line and paragraph breaks. A shared instance is created on first use and starts a
 * Baidu token request at that point. detectImage picks the engine from RemoteManager: it tries the
 * Tencent HTTP API first and falls back to the Baidu SDK when that yields null. Both paths first
 * shrink image files of 4,000,000 bytes or more in place, then parse the JSON response into
 * parallel lists of word strings and boxes. combineLines rebuilds the layout from those lists, and
 * a null result means recognition failed or found no words.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Base64;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.welbelix.lib.CameraOrientationHelper;
import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.RemoteManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class  OcrManager {
    static private OcrManager _instance = null;
    /**
     * Set only by a successful Baidu token callback; it stays false if the request fails, since
     * onError does nothing.
     */
    boolean hasGotToken = false;
    
    /**
     * The first call creates the instance and starts the asynchronous token request, so the token
     * may not be ready when that caller gets the instance.
     */
    static public OcrManager sharedManager() {
        if (_instance ==null) {
            _instance = new OcrManager();
            _instance.initOcr();
        }
        
        return _instance;
    }
    
    private void initOcr() {
        // On success the token, its license when present and its expiry time are each written to
        // shared preferences with a separate commit.
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                String token = result.getAccessToken();
                hasGotToken = true;
                UIApplication.getSharedPreferences().edit().putString("ocr_token", token).commit();
                if (result.getLic() != null)
                    UIApplication.getSharedPreferences().edit().putString("ocr_lic",result.getLic()).commit();
                UIApplication.getSharedPreferences().edit().putLong("ocr_expire",result.getExpiresTime()).commit();
            }
            @Override
            public void onError(OCRError error) {
            }
        }, UIApplication.getApp(), "YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY");

    }
    
    /**
     * Only the Baidu path needs the token, so with the other engine selected the check passes at
     * once.
     */
    public boolean checkTokenStatus() {
        if (RemoteManager.sharedManager().useBaidu()) {
            return hasGotToken;
        } else {
            return true;
        }
    }
    
    
    /**
     * Receives the recognized text, or null when recognition failed or found nothing.
     */
    public interface OcrFinishObserver {
        public abstract void onFinish(String res);
    }
    
    /**
     * With Baidu selected only Baidu runs. Otherwise Tencent runs first, and any null from it
     * retries the same file with Baidu; that includes combineLines returning null for an empty
     * item list.
     */
    public void detectImage(final Activity activity, final String path, final OcrFinishObserver observer) {
        if (RemoteManager.sharedManager().useBaidu()) {
            detectTextUseBaidu(path, observer);
        } else {
            this.detectTextUseTencent(activity, path, new OcrFinishObserver() {
                @Override
                public void onFinish(String res) {
                    if (res != null) {
                        observer.onFinish(res);
                    } else {
                        detectTextUseBaidu(path, observer);
                    }
                }
            });
        }
    }
    
    /**
     * Stretches to the exact target size by scaling each axis separately, with filtering on; for
     * 4000x3000 to 2000x1500 both factors are 0.5.
     */
    static public Bitmap zoomBitmap(Bitmap bitmap, int width, int height)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
    
    private void detectTextUseTencent(final Activity activity, final String path, final OcrFinishObserver observer) {
        Bitmap bmp = CameraOrientationHelper.getOrientationBitmap(path);
        
        long filesize = FileHelper.getFileSize(new File(path));
        // Files of 4,000,000 bytes or more are shrunk so the longer side becomes 2000 pixels,
        // keeping the aspect ratio: a 4000x3000 bitmap gives scale min(0.5, 0.667) = 0.5 and so
        // 2000x1500.
        if (filesize >= 4E06) {
            double scale = Math.min(2000.0/bmp.getWidth(), 2000.0/bmp.getHeight());
            Bitmap bitmap = zoomBitmap(bmp, (int)(bmp.getWidth()*scale), (int)(bmp.getHeight()*scale));
            File f = new File(path);
            // A sibling file receives the JPEG at quality 86 and then takes over the original's
            // name.
            File shrunk = new File(path + ".tmp");
            
            try {
                FileOutputStream out = new FileOutputStream(shrunk);
                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 86, out);
                out.close();
                // The original goes only once the shrunken copy is written whole.
                if(written){
                    f.delete();
                    shrunk.renameTo(f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removes a leftover temp file when compression failed or threw; after a successful
            // rename the temp name no longer exists.
            shrunk.delete();
        }
        
        // The network call runs off the main thread in doInBackground, while onPostExecute parses
        // the reply and calls the observer on the main thread.
        AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>() {
            
            @Override
            protected String doInBackground(Void... params) {
                
                String ret = null;
                
                try {
                    String appID = "YOUR_APP_ID";
                    String appKey = "YOUR_APP_KEY";
                    // The image is read from path after any shrinking above, so the upload is the
                    // rewritten file.
                    String imageBase64 = Base64.encodeToString(FileHelper.getBytesFromFile(new File(path)), Base64.NO_WRAP);
                
                    // The nonce has to appear identically in the signed string and in the form
                    // field.
                    String nonceStr = "" + (new Random().hashCode());
                    // Seconds since the epoch.
                    String timeStamp = "" + (new Date().getTime()/1000l);
                    String encoded = URLEncoder.encode(imageBase64, "UTF-8");
                
                    // Lists the request fields in alphabetical key order with app_key appended
                    // last. It signs the URL-encoded image, while the form below carries the raw
                    // Base64, which FormBody encodes when it builds the body.
                    String signStr = "";
                    signStr += ("app_id="+appID);
                    signStr += ("&image="+encoded);
                    signStr += ("&nonce_str="+nonceStr);
                    signStr += ("&time_stamp="+timeStamp);
                    signStr += ("&app_key="+appKey);
                
                    String sign = FileHelper.md5(signStr).toUpperCase(); //一定要大写
                
                    String url = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_generalocr";
                
                    OkHttpClient client = new OkHttpClient();
                
                    FormBody.Builder formBody = new FormBody.Builder();
                    formBody.add("app_id", appID);
                    formBody.add("time_stamp", timeStamp);
                    formBody.add("nonce_str", nonceStr);
                    formBody.add("sign", sign);
                    formBody.add("image", imageBase64);
                    RequestBody body = formBody.build();
                    Request request = new Request.Builder().url(url).post(body).build();
                    // A synchronous call; any network or read error lands in the catch and leaves
                    // ret null.
                    Response response = client.newCall(request).execute();
                    ret = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                return ret;
            }
    
            @Override
            protected void onPostExecute(String ret) {
            
                if (ret != null) {
                
                    Map<String,Object> dic = JsonHelper.toMap(ret);
                
                    // A missing or non-zero ret code counts as failure, which lets detectImage
                    // fall back to Baidu.
                    if(dic == null || !dic.containsKey("ret") || Integer.parseInt(dic.get("ret").toString()) != 0) {
                        observer.onFinish(null);
                    } else {
                        
                        ArrayList<Rect> locations = new ArrayList<Rect>();
                        ArrayList<String> words = new ArrayList<String>();
                        
                        if (!dic.containsKey("data")) {
                            observer.onFinish(null);
                        } else {
                            Map<String,Object> data = (Map<String, Object>) dic.get("data");
                            List<Object> list = (List<Object>)data.get("item_list");
                            if (list == null) {
                                observer.onFinish(null);
                            }else {
                                
                                // Items lacking text or coordinates are skipped, so words and
                                // locations stay the same length and in step.
                                for( int i=0; i<list.size(); i++ ) {
                                    Map<String,Object> item = (Map<String,Object>)list.get(i);
                                    if(!item.containsKey("itemstring") || !item.containsKey("itemcoord")) {
                                        continue;
                                    }
                                    else {
                                        words.add((String)item.get("itemstring"));
                                        List<Object> coordList = (List<Object>) item.get("itemcoord");
                                        // Only the first coordinate entry is used; its x, y, width
                                        // and height become a Rect with right = x + width and
                                        // bottom = y + height.
                                        Map<String, Object> location = (Map<String,Object>) coordList.get(0);
                                        int left = Integer.parseInt(location.get("x").toString());
                                        int top = Integer.parseInt(location.get("y").toString());
                                        int width = Integer.parseInt(location.get("width").toString());
                                        int height = Integer.parseInt(location.get("height").toString());
                                        Rect rect = new Rect(left, top, left+width, top+height);
                                        locations.add(rect);
                                    }
                                }
                                
                                String str = combineLines(words, locations);
                                observer.onFinish(str);
                            }
                        }
                        
                    }
                
                } else {
                    observer.onFinish(null);
                }
            }
    
        };
        
        task.execute();
        
    }

    /**
     * Pairs a recognized string with its box while words are grouped into paragraphs.
     */
    private class WordInfo {
        public Rect rect;
        public String str;
    }

    /**
     * Works in two passes: it first splits the word sequence into paragraphs by vertical gaps,
     * then lays each paragraph out as text. Words on one line are joined with two spaces, and a
     * new line starts with a newline unless the previous line looks wrapped. Paragraphs are
     * separated by a blank line. Output follows input order, so the words must already be in
     * reading order. Returns null for empty or mismatched lists.
     */
    private String combineLines(ArrayList<String> strs, ArrayList<Rect> areas) {
        
        
        if (strs.size() == 0 || areas.size() == 0 || strs.size() != areas.size()) {
            return null;
        }
    
        StringBuilder sb = new StringBuilder();
        
        ArrayList<ArrayList<WordInfo>> paragraphs = new ArrayList<ArrayList<WordInfo>>();
        
        
        ArrayList<WordInfo> para = new ArrayList<WordInfo>();
        // Also reused by the second pass, which resets it at each paragraph's first word.
        Rect lastRect = new Rect();
        for( int i=0; i<strs.size(); i++ ) {
            Rect rect = areas.get(i);
            int height = rect.height();
            
            if (i==0) {
                para = new ArrayList<WordInfo>();
                WordInfo wordInfo = new WordInfo();
                wordInfo.str = strs.get(i);
                wordInfo.rect = areas.get(i);
                para.add(wordInfo);
                
                paragraphs.add(para);
            } else if( rect.top > lastRect.top + height*2.2 ) {
                
                // Reached when the word's top lies more than 2.2 times its own height below the
                // previous word's top. With a previous top of 100 and a height of 30 the limit is
                // 166, so top 170 starts a paragraph and top 160 does not.
                para = new ArrayList<WordInfo>();
                WordInfo wordInfo = new WordInfo();
                wordInfo.str = strs.get(i);
                wordInfo.rect = areas.get(i);
                para.add(wordInfo);
                
                paragraphs.add(para);
                
            } else {
                
                // Otherwise the word joins the current paragraph, which the first word created.
                WordInfo wordInfo = new WordInfo();
                wordInfo.str = strs.get(i);
                wordInfo.rect = areas.get(i);
                para.add(wordInfo);
                
            }
           
            
            
            lastRect = rect;
        }
        
        
        //paragraphs
        for (int i=0; i<paragraphs.size(); i++) {
    
            
            
            
            if (i != 0) {
                sb.append("\n\n");
            }
            
            ArrayList<WordInfo> paragraph = paragraphs.get(i);
            
            // Sentinels replaced by the first box, leaving the paragraph's leftmost left edge and
            // rightmost right edge.
            int minX = 10000000;
            int maxX = -10000;
            for (int j=0; j<paragraph.size(); j++) {
                int left = paragraph.get(j).rect.left;
                int width = paragraph.get(j).rect.width();
                if (left < minX) {
                    minX = left;
                }
                
                if (left + width > maxX) {
                    maxX = left+width;
                }
            }
            
            for (int j=0; j<paragraph.size(); j++) {
                WordInfo word = paragraph.get(j);
                
                int left = word.rect.left;
                int top = word.rect.top;
                
                Rect rect = word.rect;
                
                if (j == 0) {
                    sb.append(word.str);
                    lastRect = rect;
                } else {
                    // A top more than 0.8 of the previous box's height below the previous top
                    // counts as a new visual line; anything closer stays on the same line and gets
                    // two spaces.
                    if( top > lastRect.top + lastRect.height()*0.8) {
                        
                        // A line that reached the last 10% of the paragraph width, followed by one
                        // that starts in the first 5%, is taken as wrapped text and joined with no
                        // break. With minX 0 and maxX 1000 that needs a previous right edge above
                        // 900 and a left edge below 50.
                        if( (lastRect.right > maxX - (maxX-minX)*0.1) && (left < minX + (maxX-minX)*0.05)) {
                            sb.append(word.str);
                        } else {
                            sb.append("\n");
                            sb.append(word.str);
                        }
                    } else {
                        sb.append("  ");
                        sb.append(word.str);
                    }
                    lastRect = rect;
                }
            }
            
        }
        
        return sb.toString();
    }
    
    /**
     * Uses the same shrink step as the Tencent path, then the Baidu general recognition service.
     * Any Throwable, whether thrown here or while parsing the result, reports null.
     */
    private void detectTextUseBaidu(final String path, final OcrFinishObserver observer) {
        try {
            Bitmap bmp = CameraOrientationHelper.getOrientationBitmap(path);
            long filesize = FileHelper.getFileSize(new File(path));
            if (filesize >= 4E06) {
                double scale = Math.min(2000.0/bmp.getWidth(), 2000.0/bmp.getHeight());
                Bitmap bitmap = zoomBitmap(bmp, (int)(bmp.getWidth()*scale), (int)(bmp.getHeight()*scale));
                File f = new File(path);
                File shrunk = new File(path + ".tmp");
                
                try {
                    FileOutputStream out = new FileOutputStream(shrunk);
                    boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 86, out);
                    out.close();
                    // The original goes only once the shrunken copy is written whole.
                    if(written){
                        f.delete();
                        shrunk.renameTo(f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shrunk.delete();
            }

            // The result string is parsed as JSON that should hold a words_result list, whose
            // items carry words and a location with left, top, width and height.
            RecognizeService.recGeneral(path, new RecognizeService.ServiceListener() {

                @Override
                public void onResult(String result) {
        
                    try {

                        ArrayList<Rect> locations = new ArrayList<Rect>();
                        ArrayList<String> words = new ArrayList<String>();

                        Map<String,Object> dic = JsonHelper.toMap(result);
                        
                        // A missing words_result key means failure; an empty list passes here, but
                        // combineLines then returns null.
                        if (dic == null || !dic.containsKey("words_result")) {
                            observer.onFinish(null);
                        } else {
                        
                            List<Object> list = (List<Object>) dic.get("words_result");
                            for( int i=0; i<list.size(); i++ ) {
                                Map<String,Object> item = (Map<String,Object>)list.get(i);
                                // Incomplete items are skipped so the two lists stay aligned.
                                if(!item.containsKey("words") || !item.containsKey("location")) {
                                    continue;
                                }
                                else {
                                    words.add((String)item.get("words"));
                                    Map<String, Object> location = (Map<String,Object>) item.get("location");
                                    int left = Integer.parseInt(location.get("left").toString());
                                    int top = Integer.parseInt(location.get("top").toString());
                                    int width = Integer.parseInt(location.get("width").toString());
                                    int height = Integer.parseInt(location.get("height").toString());
                                    Rect rect = new Rect(left, top, left+width, top+height);
                                    locations.add(rect);
                                }
                            }

                            String str = combineLines(words, locations);
                            observer.onFinish(str);
                        }
                    } catch (Throwable e) {
                        observer.onFinish(null);
                    }
                }
        
            });
        } catch (Throwable e) {
            observer.onFinish(null);
        }
    }
}
