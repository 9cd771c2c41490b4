/*
 * Base for banner adapters: subclasses supply the banner view, and the public callback field
 * receives banner events.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMBaseAd;

/**
 * PAGM Banner Adapter base class.
 */
public abstract class PAGMBannerAd extends PAGMBaseAd {
    public PAGMBannerAdCallback pagmBannerAdCallback;

    abstract public View getBannerView();
}
