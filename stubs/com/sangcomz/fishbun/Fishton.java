// Stand-in for the FishBun picture picker's shared settings (not served by the registries here).
package com.sangcomz.fishbun;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class Fishton {
    private static Fishton instance;

    public Uri[] pickerImages;
    public ImageAdapter imageAdapter;
    public int colorActionBar;
    public int colorStatusBar;
    public boolean isStatusBarLight;
    public int colorActionBarTitle;
    public boolean isCamera;
    public String titleAlbumAllView;
    public int requestCode;
    public Drawable drawableHomeAsUpIndicator;
    public Drawable drawableDoneButton;

    public static Fishton getInstance() {
        if (instance == null) {
            instance = new Fishton();
        }
        return instance;
    }
}
