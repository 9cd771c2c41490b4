package com.iap.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target of the bundled ball icon: shows the loaded bitmap, or the error image when the load
 * fails, and lets go of the bitmap when the request is cleared.
 */
public final class ImageLoadCallback extends CustomViewTarget<ImageView, Bitmap> {

    public ImageLoadCallback(ImageView view) {
        super(view);
    }

    @Override
    public final void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        view.setImageBitmap(resource);
    }

    @Override
    public final void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (errorDrawable != null) {
            view.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public final void onResourceCleared(@Nullable Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}
