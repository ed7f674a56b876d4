package com.welbelix.textocr;

/**
 * The host for tests and the start: Robolectric leaves nativeLibraryDir null, which a device never
 * does and Fresco's SoLoader cannot take.
 */
public class TestApplication extends UIApplication {
    @Override
    public void onCreate() {
        // The temp folder is an existing path, and it is never null.
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }
}
