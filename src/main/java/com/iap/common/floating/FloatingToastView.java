/*
 * An image toast with a close button, inflated from one layout. Glide loads the image, both taps
 * go to listeners set by FloatingToastManager, and a back key-down dismisses through the shared
 * toast manager.
 */
package com.iap.common.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.iap.sdk.billingclient.R;

/**
 * 由{@link com.iap.common.floating.FloatingToastManager}显示的弹层
 */
public final class FloatingToastView extends FrameLayout {

    public final ImageView closeButton;
    public final ImageView imageView;

    public FloatingToastView(Context context) {
        super(context);
        inflate(context, R.layout.iap_float_toast_view, this);
        imageView = findViewById(R.id.image);
        closeButton = findViewById(R.id.close);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes only the back key-down and dismisses the shared toast; other events pass
        // through normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ToastManagerHolder.toastManager.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 使用Glide加载图片
     */
    public void setImageUrl(String url) {
        // Glide.with(this) ties the request to this view, and the image fills in once loading
        // finishes.
        Glide.with(this).load(url).into(imageView);
    }

    public void setOnCloseClickListener(@Nullable OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnImageClickListener(@Nullable OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }
}
