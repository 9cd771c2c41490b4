package com.iap.common.util;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target of the ball icon from the config: the bitmap into the ball's image view.
 */
public final class ImageLoadCallbackSimple extends BitmapImageViewTarget {

    public ImageLoadCallbackSimple(ImageView view) {
        super(view);
    }
}
