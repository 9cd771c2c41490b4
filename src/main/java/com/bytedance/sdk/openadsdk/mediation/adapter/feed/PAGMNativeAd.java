/*
 * Abstract native ad type that holds a public callback field for native ad events and methods that
 * each pass straight through to the same-named method of PAGMBaseAd. Any stored state or effect of
 * registering views, unregistering, or setting the icon, text, source, media type, logo or media
 * view therefore lives in PAGMBaseAd.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.feed;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMBaseAd;

import java.util.List;

/**
 * 穿山甲原生广告
 */
public abstract class PAGMNativeAd extends PAGMBaseAd {

    /**
     * Public and never assigned in this class, so it stays null until something outside sets it;
     * code using it should check for null.
     */
    public PAGMNativeAdCallback pagmNativeAdCallback;

    /**
     * Registers the views used for interaction.
     *
     * @param viewBinder
     * @param clickViews
     */
    public void registerViewForInteraction(PAGMViewBinder viewBinder, List<View> clickViews) {
        super.registerViewForInteraction(viewBinder, clickViews);
    }

    /**
     *  设置icon的网络地址
     * 
     * @param iconUrl
     */
    public void setIconUrl(String iconUrl){
        super.setIconUrl(iconUrl);
    }

    /**
     * 设置广告标题
     *
     * @param title
     */
    public void setTitle(String title){
        super.setTitle(title);
    }

    /**
     * 设置广告描述
     */
    public void setAdDescription(String adDescription){
        super.setAdDescription(adDescription);
    }

    /**
     * 设置广告行动号召
     */
    public void setActionText(String actionText){
        super.setActionText(actionText);
    }

    /**
     * 设置广告渠道
     */
    public void setSource(String source){
        super.setSource(source);
    }

    /**
     * 设置是否为视频广告
     */
    public void setMediaTypeIsVideo(boolean isVideo){
        super.setMediaTypeIsVideo(isVideo);
    }

    /**
     * 设置广告logo
     */
    public void setAdLogoView(View logoView){
        super.setAdLogoView(logoView);
    }

    /**
     * Like the other setters, this only delegates to PAGMBaseAd and adds no behavior.
     */
    public void setMediaView(View mediaView){
        super.setMediaView(mediaView);
    }

    /**
     * Unregister view from native ad object.
     */
    public void unregisterView() {
        super.unregisterView();
    }
}
