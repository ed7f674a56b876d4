// Stand-in for the FishBun picture picker's image loader type (not served by the registries here).
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {
    void loadDetailImage(ImageView target, Uri loadUrl);
}
