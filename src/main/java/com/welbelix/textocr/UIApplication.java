package com.welbelix.textocr;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Holds the app-wide state that the static getters hand out. None of it exists before onCreate
 * runs.
 */
public class UIApplication extends Application {

    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_BANNER_ID = "YOUR_GDT_BANNER_ID";
    public static final String GDT_CHAPING_ID = "YOUR_GDT_CHAPING_ID";

    /**
     * The files folder, ending in a separator, so file names can be appended directly.
     */
    public static String mAppPath;
    private static UIApplication _app;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of onCreate, so the initialisation calls below can already use
        // getApp and mAppPath.
        _app = this;
        mAppPath = getFilesDir().getAbsolutePath() + "/";
        // Bound to the main looper, so postInMainThread runs its work on the main thread whichever
        // thread calls it.
        mHandler = new Handler(Looper.getMainLooper());
        Fresco.initialize(this);
        // Asks for the OCR token now, so it is ready before the first page is added.
        OcrManager.sharedManager();
    }

    public static UIApplication getApp() {
        return _app;
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(_app);
    }

    public void postInMainThread(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
