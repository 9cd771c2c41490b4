/*
 * Content of the image popup. It picks a landscape or portrait layout from the orientation at
 * construction, exposes the image and the close button for caller-supplied click listeners, and
 * loads the image by URL with Glide. A back-key press dismisses the shared image popup through
 * ImageHolder.
 */
package com.iap.common.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.iap.common.util.DeviceUtils;
import com.iap.sdk.billingclient.R;

public final class ImagePopupView extends FrameLayout {
    public final ImageView closeButton;
    public final ImageView imageView;

    public ImagePopupView(@NonNull Context context) {
        super(context);
        // Orientation is read once here, so a later rotation keeps the chosen layout. Both layouts
        // are searched by the img and close ids.
        if (DeviceUtils.isLandscape(context)) {
            inflate(context, R.layout.iap_float_image_view_land, this);
        } else {
            inflate(context, R.layout.iap_float_image_view_port, this);
        }
        imageView = findViewById(R.id.img);
        closeButton = findViewById(R.id.close);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of a back press is consumed; other events take the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ImageHolder.imageManager.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Glide loads asynchronously, so the image can arrive after the popup is already in the
     * window.
     */
    public final void setImageUrl(String url) {
        Glide.with(this)
                .load(url)
                .into(imageView);
    }

    public final void setOnCloseClickListener(@Nullable View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public final void setOnImageClickListener(@Nullable View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

}
