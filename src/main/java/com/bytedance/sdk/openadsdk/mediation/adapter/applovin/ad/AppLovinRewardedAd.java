/*
 * Wraps an AppLovin incentivized interstitial so it can serve as a PAGM reward ad. loadAd resolves
 * the SDK instance for the given key, creates the interstitial (tied to a zone when the server
 * parameters carry a slot id) and preloads it. It reports the outcome through the load callback
 * given to the constructor. showAd needs a loaded ad and a display-ready interstitial, applies the
 * configured mute state, then shows the ad and turns AppLovin reward, display and click events
 * into calls on the pagmRewardAdCallback field inherited from PAGMRewardAd. getReqId and
 * isReadyStatus read state that loadAd sets, so before a load they return null and not ready.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.applovin.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.applovin.AppLovinUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardItem;

import java.util.Map;

/**
 * PAGM Rewarded Video Adapter for AppLovin
 */
public class AppLovinRewardedAd extends PAGMRewardAd {
    /**
     * Supplies the server parameters and context used by loadAd, and the mute status read in
     * showAd.
     */
    private final PAGMRewardAdConfiguration mConfiguration;
    /**
     * Receives the load result; on success it is handed this adapter itself.
     */
    private final PAGMAdLoadCallback<PAGMRewardAd> mCallback;

    /**
     * Set only when a preload succeeds; showAd and getReqId treat null as "nothing loaded".
     */
    private AppLovinAd mAd;
    /**
     * Kept from loadAd so showAd can change the mute setting on this SDK instance's settings.
     */
    private AppLovinSdk mAppLovinSdk;
    /**
     * Created in loadAd; it stays null if loadAd returned early or was never called.
     */
    private AppLovinIncentivizedInterstitial interstitial;

    public AppLovinRewardedAd(PAGMRewardAdConfiguration adConfiguration,
            PAGMAdLoadCallback<PAGMRewardAd> callback) {
        this.mConfiguration = adConfiguration;
        this.mCallback = callback;
    }

    @Override
    public String getReqId() {
        if (this.mAd != null) {
            // The request id is AppLovin's numeric ad id as a decimal string.
            return String.valueOf(this.mAd.getAdIdNumber());
        }
        return null;
    }

    @Override
    public AdIsReadyStatus isReadyStatus() {
        // Readiness comes from the AppLovin interstitial itself, which exists only after loadAd
        // has run; until then the ad is not ready.
        return interstitial != null && interstitial.isAdReadyToDisplay() ? AdIsReadyStatus.AD_IS_READY
                : AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void loadAd(String sdkKey) {
        // A missing key fails the load before any SDK or interstitial is created.
        if (sdkKey == null) {
            mCallback.onFailure(AppLovinUtils.getAdapterError(101));
            return;
        }

        Bundle serverParameters = mConfiguration.getServerParameters();
        String zoneId = serverParameters.getString("adn_slot_id");

        mAppLovinSdk = AppLovinUtils.getAppLovinSdk(sdkKey, mConfiguration.getContext());

        // An empty or absent slot id falls back to creating the interstitial without a zone.
        if (TextUtils.isEmpty(zoneId)) {
            interstitial = AppLovinIncentivizedInterstitial.create(mAppLovinSdk);
        } else {
            interstitial = AppLovinIncentivizedInterstitial.create(zoneId, mAppLovinSdk);
        }

        interstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                // The ad is stored before onSuccess is called, so a showAd made from inside the
                // success callback already finds it.
                mAd = ad;
                mCallback.onSuccess(AppLovinRewardedAd.this);
            }

            @Override
            public void failedToReceiveAd(int error) {
                // The AppLovin error code is converted by AppLovinUtils.getAdError before it is
                // passed to the load callback.
                mCallback.onFailure(AppLovinUtils.getAdError(error));
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Show failures are only reported when a reward callback has been set; in every case the
        // method returns without showing.
        if (this.mAd == null) {
            if (pagmRewardAdCallback != null) {
                pagmRewardAdCallback.onAdShowFailed(new PAGMErrorModel(
                        102,
                        "Reward ad is not available"));
            }
            return;
        }

        // An ad that loaded can still fail this readiness check, and that case reports a separate
        // adapter error.
        if (!interstitial.isAdReadyToDisplay()) {
            if (pagmRewardAdCallback != null) {
                pagmRewardAdCallback.onAdShowFailed(
                        AppLovinUtils.getAdapterError(104));
            }
            return;
        }

        int muteState = AppLovinUtils.getMuteAudioStatus(mConfiguration);
        // -1 leaves the SDK's current mute setting alone; 1 mutes, and any other value unmutes.
        if (muteState != -1) {
            mAppLovinSdk.getSettings().setMuted(muteState == 1);
        }

        // Arguments are the reward listener, no video playback listener (null), the display
        // listener and the click listener.
        interstitial.show(activity, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
                String currency = response.get("currency");
                // The amount is parsed as a decimal and truncated toward zero, so "10.9" becomes
                // 10.
                int amount = (int) Double.parseDouble(response.get("amount"));

                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback
                            .onUserEarnedReward(new PAGMRewardItem(amount, currency));
                }
            }

            @Override
            public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
                if (pagmRewardAdCallback != null) {
                    // Over quota, rejection and a failed validation request all report code 103
                    // and differ only in the message, which includes the response map or error
                    // code.
                    pagmRewardAdCallback.onUserEarnedRewardFail(new PAGMErrorModel(
                            103,
                            "Rewarded video validation request for ad did exceed quota with response: "
                                    + response));
                }
            }

            @Override
            public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onUserEarnedRewardFail(new PAGMErrorModel(
                            103,
                            "Rewarded video validation request was rejected with response: " + response));
                }
            }

            @Override
            public void validationRequestFailed(AppLovinAd ad, int errorCode) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onUserEarnedRewardFail(new PAGMErrorModel(
                            103,
                            "Rewarded video validation request for ad failed with error code: "
                                    + errorCode));
                }
            }
        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdShowed();
                    // Revenue is reported with null right after the show event, so no revenue data
                    // goes to the callback.
                    pagmRewardAdCallback.onAdReturnRevenue(null);
                }
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdDismissed();
                }
            }
        }, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdClicked();
                }
            }
        });
    }
}
