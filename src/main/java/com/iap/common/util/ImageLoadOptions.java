package com.iap.common.util;

import com.bumptech.glide.request.RequestOptions;
import com.iap.sdk.billingclient.R;

/**
 * Glide options of the floating ball's images: an image that fails to load shows the bundled
 * ball. Auto-cloned, so a caller's changes (disk cache, rounded corners) make a copy.
 */
public abstract class ImageLoadOptions {
    public static final RequestOptions defaultOptions = new RequestOptions()
            .error(R.drawable.iap_float_ball_default).autoClone();
}
