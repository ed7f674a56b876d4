// Stand-in for the FishBun picture picker (not served by the registries here): the builder keeps
// its settings in Fishton, which the stand-in DetailActivity reads.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class FishBun {
    private final Fishton fishton = Fishton.getInstance();

    /**
     * Ignores the activity in this stub, unlike FishBun, which keeps it to start its album screen
     * from.
     */
    public static FishBun with(Activity activity) {
        return new FishBun();
    }

    public FishBun setImageAdapter(ImageAdapter adapter) {
        fishton.imageAdapter = adapter;
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        fishton.colorActionBar = actionBarColor;
        fishton.colorStatusBar = statusBarColor;
        fishton.isStatusBarLight = isStatusBarLight;
        return this;
    }

    public FishBun setActionBarTitleColor(int color) {
        fishton.colorActionBarTitle = color;
        return this;
    }

    public FishBun setCamera(boolean isCamera) {
        fishton.isCamera = isCamera;
        return this;
    }

    public FishBun setAllViewTitle(String title) {
        fishton.titleAlbumAllView = title;
        return this;
    }

    public FishBun setRequestCode(int requestCode) {
        fishton.requestCode = requestCode;
        return this;
    }

    public FishBun setHomeAsUpIndicatorDrawable(Drawable drawable) {
        fishton.drawableHomeAsUpIndicator = drawable;
        return this;
    }

    public FishBun setOkButtonDrawable(Drawable drawable) {
        fishton.drawableDoneButton = drawable;
        return this;
    }
}
