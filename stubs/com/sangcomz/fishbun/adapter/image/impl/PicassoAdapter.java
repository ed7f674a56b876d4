// Stand-in for the FishBun picture picker's Picasso loader (not served by the registries here);
// it loads through the real Picasso.
package com.sangcomz.fishbun.adapter.image.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.squareup.picasso.Picasso;

public class PicassoAdapter implements ImageAdapter {
    @Override
    public void loadDetailImage(ImageView target, Uri loadUrl) {
        Picasso.with(target.getContext()).load(loadUrl).fit().centerInside().into(target);
    }
}
