/*
 * Reports and checks a purchase record with a remote HTTP service, keyed by the analytics device
 * ID and the app's package name. Both static methods post a form from an AsyncTask background
 * thread and parse the JSON reply on the main thread. They share one default SharedPreferences
 * flag, iap_uploaded. uploadIapInfo returns at once when that flag is present, and either method
 * sets it when the server answers with a value of 1. validateIap reports false to its observer
 * when the request fails, the reply does not parse to a map, or the reply lacks an exist value of
 * 1.
 */
package com.welbelix.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IapManager {

    /**
     * Skips the request entirely once the flag exists, whatever its value, because only contains
     * is checked.
     */
    public static void uploadIapInfo(final Context context, final String iapExtra){
        // already uploaded
        if(PreferenceManager.getDefaultSharedPreferences(context).contains("iap_uploaded"))
            return;

        // The device ID and package name are read on the calling thread and captured as finals for
        // the background task.
        final String deviceID = TCAgent.getDeviceId(context);
        final String packageName = context.getPackageName();

        AsyncTask<Void, Void, String> myTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String resBody;
                try {
                    String url = "http://iap-server.example/iap/content/upload.php";
                    OkHttpClient client = new OkHttpClient();
                    FormBody.Builder formBody = new FormBody.Builder();
                    formBody.add("device_id", deviceID);
                    formBody.add("package_id", packageName);
                    // iap_extra is optional and is left out when null; it is not part of the
                    // signature.
                    if(iapExtra!=null)
                        formBody.add("iap_extra", iapExtra);

                    // The sign field is the lowercased FileHelper.md5 of the device ID, three
                    // slashes and the package name; for example, "abc" and "com.x" are hashed as
                    // "abc///com.x".
                    String strRawSign = deviceID + "///" + packageName;
                    String sign = FileHelper.md5(strRawSign).toLowerCase();
                    formBody.add("sign", sign);
                    RequestBody requestBody= formBody.build();
                    Request.Builder builder = new Request.Builder();
                    Request call = builder.url(url).post(requestBody).build();
                    Call call2 = client.newCall(call);
                    // execute blocks until the server replies, which is why it runs inside
                    // doInBackground.
                    Response ces = call2.execute();
                    resBody = ces.body().string();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    resBody = null;
                }
                return resBody;
            }
            @Override
            protected void onPostExecute(String ret) {
                if(ret!=null){
                    Map<String, Object> dic = JsonHelper.toMap(ret);
                    if(dic!=null) {
                        if (dic.containsKey("succ")){
                            if(Integer.parseInt(dic.get("succ").toString())==1){
                                // mark as uploaded
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putString("iap_uploaded", "1").commit();
                            }
                        }
                    }
               }
            }
        };
        myTask.execute();
    }

    /**
     * Callback for validateIap, invoked on the main thread from onPostExecute.
     */
    public interface ValidateObserver {
        public void validateFinish(boolean exist);
    }

    /**
     * Unlike uploadIapInfo, this does not check the flag first, and it sends neither a signature
     * nor extra data.
     */
    public static void validateIap(final Context context, final ValidateObserver observer){
        final String deviceID = TCAgent.getDeviceId(context);
        final String packageName = context.getPackageName();

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String ret;
                try {
                    String url = "http://iap-server.example/iap/content/validate.php";
                    OkHttpClient client = new OkHttpClient();
                    FormBody.Builder formBody = new FormBody.Builder();
                    formBody.add("device_id", deviceID);
                    formBody.add("package_id", packageName);
                    RequestBody requestBody= formBody.build();
                    Request.Builder builder = new Request.Builder();
                    Request call = builder.url(url).post(requestBody).build();
                    Call call2 = client.newCall(call);
                    Response ces = call2.execute();
                    ret = ces.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                }
                return ret;
            }
            @Override
            protected void onPostExecute(String ret) {
                if(ret!=null){
                    Map<String, Object> dic = JsonHelper.toMap(ret);
                    // exist starts as false, so a reply with no exist key, or with any value other
                    // than 1, reports false.
                    boolean exist = false;
                    if(dic!=null) {
                        if (dic.containsKey("exist")){
                            if(Integer.parseInt(dic.get("exist").toString())==1){
                                // A positive check also sets iap_uploaded, so later calls to
                                // uploadIapInfo return without sending anything.
                                exist = true;
                                // mark as uploaded
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putString("iap_uploaded", "1").commit();
                            }
                        }
                    }
                    observer.validateFinish(exist);
                }
                else {
                    // A failed request also reports false, so the observer cannot tell a network
                    // error from a missing record.
                    observer.validateFinish(false);
                }
            }
        };
        asyncTask.execute();
    }


}
