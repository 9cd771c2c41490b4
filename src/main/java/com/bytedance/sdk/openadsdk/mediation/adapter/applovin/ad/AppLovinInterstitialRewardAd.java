/*
 * Loads and shows an AppLovin incentivized interstitial through the mediation interstitial
 * contract. loadAd resolves the SDK instance for the key and creates the interstitial, bound to
 * the slot's zone id or the default one. It then preloads it with an inner listener that stores
 * the ad and reports success or a converted failure. isReadyStatus and showAd both ask that
 * interstitial whether an ad is ready. showAd also needs a received ad, applies the mute setting,
 * and shows the ad with listeners that forward display and click events to the interstitial
 * callback.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.applovin.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMBaseAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.applovin.AppLovinUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;

import java.util.Map;

/**
 * AppLovin 激励插屏广告
 */
public class AppLovinInterstitialRewardAd extends PAGMInterstitialAd implements AppLovinAdLoadListener {


    private final PAGMInterstitialAdConfiguration mConfiguration;
    private final PAGMAdLoadCallback<PAGMInterstitialAd> mCallback;

    /**
     * Created in loadAd; isReadyStatus and showAd ask it whether an ad can be displayed.
     */
    private AppLovinIncentivizedInterstitial interstitial;//激励插屏
    /**
     * Set when the preload succeeds, and read by showAd and getReqId.
     */
    private AppLovinAd mAd;
    /**
     * Kept from loadAd for the mute setting in showAd.
     */
    private AppLovinSdk mAppLovinSdk;

    public AppLovinInterstitialRewardAd(PAGMInterstitialAdConfiguration adConfiguration,
            PAGMAdLoadCallback<PAGMInterstitialAd> callback) {
        this.mConfiguration = adConfiguration;
        this.mCallback = callback;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        // Stores the ad, then reports success, in the same order as the preload listener in
        // loadAd.
        this.mAd = ad;
        this.mCallback.onSuccess(AppLovinInterstitialRewardAd.this);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Converts the AppLovin error code into the mediation error model.
        mCallback.onFailure(AppLovinUtils.getAdError(errorCode));
    }

    @Override
    public String getReqId() {
        // Returns the numeric AppLovin ad id as text, or null before any ad has arrived.
        if (mAd != null) {
            return String.valueOf(mAd.getAdIdNumber());
        }
        return null;
    }

    @Override
    public PAGMBaseAd.AdIsReadyStatus isReadyStatus() {
        // interstitial is created only in loadAd; before a load with a non-null key has started
        // the ad is not ready.
        if (interstitial != null && interstitial.isAdReadyToDisplay()) {
            return PAGMBaseAd.AdIsReadyStatus.AD_IS_READY;
        }
        return PAGMBaseAd.AdIsReadyStatus.AD_IS_NOT_READY;
    }


    public void loadAd(String sdkKey) {
        // A null key fails at once with adapter error 101, and no interstitial is created.
        if (sdkKey == null) {
            mCallback.onFailure(AppLovinUtils.getAdapterError(101));
            return;
        }
        final String zoneId = mConfiguration.getServerParameters().getString("adn_slot_id");
        //插屏sdk
        mAppLovinSdk = AppLovinUtils.getAppLovinSdk(sdkKey, mConfiguration.getContext());
        // An empty or missing slot id creates the SDK's default incentivized interstitial;
        // otherwise the interstitial is bound to that zone.
        if (TextUtils.isEmpty(zoneId)) {
            //普通激励插屏
            interstitial = AppLovinIncentivizedInterstitial.create(mAppLovinSdk);
        } else {
            interstitial = AppLovinIncentivizedInterstitial.create(zoneId, mAppLovinSdk);
        }
        // Preload results arrive through this inner listener: success stores the ad before
        // reporting, and failure converts the AppLovin error code.
        interstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                mAd = appLovinAd;
                mCallback.onSuccess(AppLovinInterstitialRewardAd.this);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                mCallback.onFailure(AppLovinUtils.getAdError(errorCode));
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Two checks come before showing: a received ad (otherwise error 102) and the interstitial
        // still reporting it is ready (otherwise adapter error 104).
        if (mAd == null) {
            if (pagmInterstitialAdCallback != null) {
                pagmInterstitialAdCallback.onAdShowFailed(new PAGMErrorModel(102,
                        "Interstitial ad is not available"));
            }
            return;
        }
        if (!interstitial.isAdReadyToDisplay()) {
            if (pagmInterstitialAdCallback != null) {
                pagmInterstitialAdCallback.onAdShowFailed(AppLovinUtils.getAdapterError(104));
            }
            return;
        }
        // A status of -1 keeps the SDK mute setting, 1 mutes, and any other value unmutes; it is
        // applied before show.
        int muteState = AppLovinUtils.getMuteAudioStatus(mConfiguration);
        if (muteState != -1) {
            mAppLovinSdk.getSettings().setMuted(muteState == 1);
        }
        // The show call takes the activity, the reward listener, null for the video playback
        // listener, and then the display and click listeners.
        interstitial.show(activity, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

            }

        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdShowed();
                    // Revenue is reported with null, right after the show event.
                    pagmInterstitialAdCallback.onAdReturnRevenue(null);
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (pagmInterstitialAdCallback != null) {
                    // Hiding is forwarded as a dismissal.
                    pagmInterstitialAdCallback.onAdDismissed();
                }
            }
        }, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (pagmInterstitialAdCallback != null) {
                    // Clicks are forwarded only when an interstitial callback is set.
                    pagmInterstitialAdCallback.onAdClicked();
                }
            }
        });
    }

}
