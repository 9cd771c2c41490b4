/*
 * Adapter that plugs AdMob into the PAGMAdapter contract. initialize sets up AdMob once per
 * process, through a static flag, and stores the server-supplied request agent for AdMobUtils to
 * use. Each load method builds the matching AdMob ad wrapper from the configuration and callback
 * and calls loadAd. For banner and rewarded ads, the server parameter "sub_ad_type" chooses
 * between two wrappers. Banner loading is posted to the UI thread, while the other loads run on
 * the caller's thread.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.admob;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdapter;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMInitConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMInitializationCompleteCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.admob.ad.AdMobAppOpenAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.admob.ad.AdMobBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.admob.ad.AdMobInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.admob.ad.AdMobNativeAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.admob.ad.AdMobNativeBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.admob.ad.AdMobRewardedAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.admob.ad.AdMobRewardedInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.appopenad.PAGMAppOpenAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.appopenad.PAGMAppOpenAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.feed.PAGMNativeAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.feed.PAGMNativeAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMUtils;
import com.google.android.gms.ads.MobileAds;

import initializer.AdMobInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AdMob广告适配器入口，详细可查看{@link PAGMAdapter}说明
 */

public class AdMobMediationAdapter extends PAGMAdapter {

    public static final String NATIVE_AD_VIEW = "NativeAdView";
    /**
     * Static, so it is shared by every adapter instance. compareAndSet lets exactly one caller,
     * even among threads racing, go on to real initialization.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();

    @Override
    public String getAdapterVersion() {
        return BuildConfig.ADAPTER_VERSION;
    }

    @Override
    public String getSDKVersionInfo() {
        // Reports the linked AdMob SDK's version through VersionInfo.toString(), not the adapter's
        // own version.
        return MobileAds.getVersion().toString();
    }

    @Override
    public void initialize(final PAGMInitConfiguration initConfiguration, PAGMInitializationCompleteCallback callback) {
        // 只初始化一次; later calls succeed at once, as AdMob holds ad requests until it is set up.
        if (!initialized.compareAndSet(false, true)) {
            callback.onInitializationSucceeded();
            return;
        }
        // If the bundle is null, requestAgent keeps its earlier value. If "m_label" is missing,
        // the agent is reset to "pangleglobal".
        Bundle bundle = initConfiguration.getServerParameters();
        if (bundle != null) {
            AdMobUtils.requestAgent = bundle.getString("m_label", "pangleglobal");
        }
        // Real initialization, and reporting the result through the callback, are left to
        // AdMobInitializer on this first call.
        AdMobInitializer.initialize(initConfiguration, callback);
    }

    @Override
    public void loadBannerAd(final PAGMBannerAdConfiguration adConfiguration, final PAGMAdLoadCallback<PAGMBannerAd> callback) {
        // Both banner variants are created and load on the UI thread, so this method returns
        // before loading starts.
        PAGMUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The default is 3 when the key is absent. Only 4 selects the native banner; any
                // other value, such as 3 or 7, loads a standard banner.
                int adType = adConfiguration.getServerParameters().getInt("sub_ad_type", 3);
                if (adType == 4) {
                    AdMobNativeBannerAd adMobNativeBannerAd = new AdMobNativeBannerAd(adConfiguration, callback);
                    adMobNativeBannerAd.loadAd();
                } else {
                    AdMobBannerAd adMobBannerAd = new AdMobBannerAd(adConfiguration, callback);
                    adMobBannerAd.loadAd();
                }
            }
        });
    }

    @Override
    public void loadInterstitialAd(PAGMInterstitialAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMInterstitialAd> callback) {
        AdMobInterstitialAd adMobInterstitialAd = new AdMobInterstitialAd(adConfiguration, callback);
        adMobInterstitialAd.loadAd();
    }

    @Override
    public void loadAppOpenAd(PAGMAppOpenAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMAppOpenAd> callback) {
        AdMobAppOpenAd adMobAppOpenAd = new AdMobAppOpenAd(adConfiguration, callback);
        adMobAppOpenAd.loadAd();
    }

    @Override
    public PAGMBannerUtils.PAGMBannerCollection supportBannerSizeCollection(Context context) {
        return AdMobUtils.getBannerSizeCollections(context);
    }

    @Override
    public void loadNativeAd(PAGMNativeAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMNativeAd> callback) {
        AdMobNativeAd adMobNativeAd = new AdMobNativeAd(adConfiguration, callback);
        adMobNativeAd.loadAd();
    }

    @Override
    public void loadRewardAd(PAGMRewardAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMRewardAd> callback) {
        // The default is 9 when the key is absent. Only 10 loads a rewarded interstitial; every
        // other value loads a plain rewarded ad.
        int adType = adConfiguration.getServerParameters().getInt("sub_ad_type", 9);
        if (adType == 10) {
            AdMobRewardedInterstitialAd adMobRewardedInterstitialAd = new AdMobRewardedInterstitialAd(adConfiguration, callback);
            adMobRewardedInterstitialAd.loadAd();
        } else {
            AdMobRewardedAd adMobRewardedAd = new AdMobRewardedAd(adConfiguration, callback);
            adMobRewardedAd.loadAd();
        }
    }

}
