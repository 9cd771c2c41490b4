/*
 * Entry point the mediation host uses for DT Exchange. It reports SDK and adapter versions and
 * supported banner sizes, initializes InneractiveAdManager, and hands each load request to a new
 * per-format ad object. initialize validates the app id and context, applies privacy settings,
 * starts the SDK and relays the asynchronous init status to the host callback. Each load method
 * builds one ad object that owns its own ad spot and reports through the given load callback, so
 * load requests share no adapter state.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdapter;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMInitConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMInitializationCompleteCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.ad.DTExchangeBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.ad.DTExchangeInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.ad.DTExchangeInterstitialRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.ad.DTExchangeRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdConfiguration;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

public class DTExchangeMediationAdapter extends PAGMAdapter {
    private static final String TAG = "DTExchange";

    @Override
    public String getSDKVersionInfo() {
        return InneractiveAdManager.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        return BuildConfig.ADAPTER_VERSION;
    }

    @Override
    public PAGMBannerUtils.PAGMBannerCollection supportBannerSizeCollection(Context context) {
        return DTExchangeAdapterUtils.getBannerSizeCollection();
    }

    @Override
    public void initialize(final PAGMInitConfiguration configuration, final PAGMInitializationCompleteCallback callback) {
        // Once the SDK is initialized, later calls succeed immediately and skip the privacy,
        // log-level and GDPR string steps below. Changed consent values are therefore not
        // reapplied on this path.
        if (InneractiveAdManager.wasInitialized()) {
            callback.onInitializationSucceeded();
            return;
        }
        String appId = configuration.getServerParameters().getString(DTExchangeAdapterUtils.KEY_APP_ID);
        Context context = configuration.getContext();
        // The app id is checked before the context, so a call missing both reports 101, not 104.
        if (TextUtils.isEmpty(appId)) {
            callback.onInitializationFailed(DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_INVALID_APP_ID));
            return;
        }

        if (context == null) {
            callback.onInitializationFailed(DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_INVALID_CONTEXT));
            return;
        }

        //set privacy consent
        DTExchangeAdapterUtils.updatePrivacyConsent(configuration.getChildDirected(), configuration.getDoNotSell(), configuration.getGdprConsent());

        // Privacy values were set above, before initialize is called, so they are in place when
        // the SDK starts. Debug mode only raises the SDK's log verbosity.
        if (configuration.isDebug()) {
            InneractiveAdManager.setLogLevel(Log.VERBOSE);
        }

        // The listener runs later with the SDK's status. SUCCESSFULLY is the only success; any
        // other status, or null, is mapped through getAdapterError to 101, 106, 107, 108 or 109.
        InneractiveAdManager.initialize(context, appId, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus fyberInitStatus) {
                if (OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY == fyberInitStatus) {
                    callback.onInitializationSucceeded();
                } else {
                    callback.onInitializationFailed(DTExchangeAdapterUtils.getAdapterError(fyberInitStatus));
                }
            }
        });
        // The GDPR consent string is applied after initialize returns, which may be before the
        // init listener fires. An absent or empty string leaves the SDK value unchanged.
        String gdprString = DTExchangeAdapterUtils.getGDPRConsentString(configuration.getServerParameters());
        if (!TextUtils.isEmpty(gdprString)) {
            InneractiveAdManager.setGdprConsentString(gdprString);
        }
    }

    @Override
    public void loadBannerAd(PAGMBannerAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMBannerAd> adLoadCallback) {
        // A new banner object is created for each request. It holds the configuration and callback
        // and reports success or failure itself.
        DTExchangeBannerAd dtExchangeBannerAd = new DTExchangeBannerAd(adConfiguration, adLoadCallback);
        dtExchangeBannerAd.loadAd();
    }

    @Override
    public void loadInterstitialAd(PAGMInterstitialAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMInterstitialAd> adLoadCallback) {
        // 16 is the default sub ad type, 17 selects the rewarded interstitial
        int subAdType = adConfiguration.getServerParameters().getInt(DTExchangeAdapterUtils.KEY_SUB_AD_TYPE, 16);
        // Any value other than 17, including a missing key that yields 16, loads a plain
        // interstitial.
        if (subAdType == 17) {
            DTExchangeInterstitialRewardAd dtExchangeInterstitialRewardAd = new DTExchangeInterstitialRewardAd(adConfiguration, adLoadCallback);
            dtExchangeInterstitialRewardAd.loadAd();
        } else {
            DTExchangeInterstitialAd dtExchangeInterstitialAd = new DTExchangeInterstitialAd(adConfiguration, adLoadCallback);
            dtExchangeInterstitialAd.loadAd();
        }
    }

    @Override
    public void loadRewardAd(PAGMRewardAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMRewardAd> adLoadCallback) {
        // Rewarded loads go to DTExchangeRewardAd without consulting the sub ad type.
        DTExchangeRewardAd dtExchangeRewardAd = new DTExchangeRewardAd(adConfiguration, adLoadCallback);
        dtExchangeRewardAd.loadAd();
    }
}
