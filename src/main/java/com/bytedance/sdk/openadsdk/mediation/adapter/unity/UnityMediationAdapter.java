/*
 * Bridges the mediation layer to Unity Ads. initialize starts the Unity SDK with the game id from
 * the server parameters, and each load method builds a new banner, interstitial or rewarded
 * wrapper and starts its load at once. The initialized flag is static, so every adapter instance
 * shares it. Privacy consent is written to Unity's metadata before initialization and again before
 * each load. The supported banner sizes come from the utils class, the SDK version from Unity, and
 * the adapter version from the build config.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.unity;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdapter;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMInitConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMInitializationCompleteCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.unity.ad.UnityBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.unity.ad.UnityInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.unity.ad.UnityRewardedAd;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnityMediationAdapter extends PAGMAdapter {

    /**
     * Static, so one successful Unity initialization covers every adapter instance; only the
     * success listener sets it, and nothing shown resets it.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();

    @Override
    public String getSDKVersionInfo() {
        // Reports the Unity Ads SDK version, unlike getAdapterVersion, which reports the adapter's
        // own build version.
        return UnityAds.getVersion();
    }

    @Override
    public void initialize(PAGMInitConfiguration initConfig, final PAGMInitializationCompleteCallback completeCallback) {
        // The flag is set once Unity reports success; later calls then succeed at once. A call
        // made before that, or after a failure, initializes again.
        if (initialized.get()) {
            completeCallback.onInitializationSucceeded();
        } else {
            String gameId = initConfig.getServerParameters().getString(UnityAdsAdapterUtils.KEY_APP_ID);
            Context context = initConfig.getContext();

            // Consent is written before the game id check, so it reaches Unity's metadata even
            // when initialization then fails for a missing id.
            UnityAdsAdapterUtils.updatePrivacyConsent(context, initConfig.getChildDirected(), initConfig.getDoNotSell(), initConfig.getGdprConsent());

            // TextUtils.isEmpty treats null and empty alike; either fails at once with code 1 and
            // Unity is never called.
            if (TextUtils.isEmpty(gameId)) {
                PAGMErrorModel error = new PAGMErrorModel(UnityAdsAdapterUtils.ERROR_INVALID_SERVER_PARAMETERS, "Missing or invalid game id");
                completeCallback.onInitializationFailed(error);
                return;
            }
            // The third argument, initConfig.isDebug(), is Unity's test-mode switch; the listener
            // reports the outcome later, so this method returns before either callback fires.
            UnityAds.initialize(context, gameId, initConfig.isDebug(), new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    initialized.set(true);
                    completeCallback.onInitializationSucceeded();
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    // The Unity error maps into the 300 range, e.g. AD_BLOCKER_DETECTED gives 303
                    // and an unlisted value gives 300; the flag stays false, so the next call
                    // tries again.
                    completeCallback.onInitializationFailed(new PAGMErrorModel(UnityAdsAdapterUtils.getMediationErrorCode(unityAdsInitializationError), message));
                }
            });

        }
    }

    @Override
    public void loadBannerAd(PAGMBannerAdConfiguration pagmBannerAdConfiguration, PAGMAdLoadCallback<PAGMBannerAd> pagmAdLoadCallback) {
        // The adapter keeps no reference to the wrapper; loadAd reports the result, or an early
        // parameter error, through pagmAdLoadCallback.
        UnityBannerAd unityBannerAd = new UnityBannerAd(pagmBannerAdConfiguration, pagmAdLoadCallback);
        unityBannerAd.loadAd();
    }

    @Override
    public void loadInterstitialAd(PAGMInterstitialAdConfiguration pagmInterstitialAdConfiguration, PAGMAdLoadCallback<PAGMInterstitialAd> pagmAdLoadCallback) {
        UnityInterstitialAd unityInterstitialAd = new UnityInterstitialAd(pagmInterstitialAdConfiguration, pagmAdLoadCallback);
        unityInterstitialAd.loadAd();
    }

    @Override
    public void loadRewardAd(PAGMRewardAdConfiguration pagmRewardAdConfiguration, PAGMAdLoadCallback<PAGMRewardAd> pagmAdLoadCallback) {
        UnityRewardedAd unityRewardedAd = new UnityRewardedAd(pagmRewardAdConfiguration, pagmAdLoadCallback);
        unityRewardedAd.loadAd();
    }

    @Override
    public PAGMBannerUtils.PAGMBannerCollection supportBannerSizeCollection(Context context) {
        // The context is ignored; every call builds and returns the same four supported sizes.
        return UnityAdsAdapterUtils.getBannerSizeCollections();
    }

    @Override
    public String getAdapterVersion() {
        // The adapter's build version, as opposed to the Unity SDK version from getSDKVersionInfo.
        return BuildConfig.ADAPTER_VERSION;
    }
}
