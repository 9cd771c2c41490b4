/*
 * Loads an AppLovin interstitial and shows it through an AppLovin interstitial dialog. loadAd
 * keeps the key and context, resolves the SDK instance and starts a load by zone id, or by the
 * INTERSTITIAL size when no zone is given, with this object as the load listener. adReceived keeps
 * the ad and reports success. showAd needs that stored ad: it builds a dialog from the same key
 * and context, forwards display and click events to the interstitial callback, applies the mute
 * setting, and then renders the ad.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.applovin.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.applovin.AppLovinUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;

/**
 * AppLovin 普通插屏广告
 */
public class AppLovinInterstitialAd extends PAGMInterstitialAd implements AppLovinAdLoadListener {

    private final PAGMInterstitialAdConfiguration mConfiguration;
    private final PAGMAdLoadCallback<PAGMInterstitialAd> mCallback;

    /**
     * Key and context are kept from loadAd so that showAd can get the same SDK instance again for
     * the dialog.
     */
    private String mSdkKey;
    private Context mContext;
    /**
     * Set in loadAd and used by showAd for the mute setting; showAd only gets this far after a
     * load has delivered an ad.
     */
    private AppLovinSdk mAppLovinSdk;

    private AppLovinAd mAd;

    public AppLovinInterstitialAd(PAGMInterstitialAdConfiguration adConfiguration,
            PAGMAdLoadCallback<PAGMInterstitialAd> callback) {
        this.mConfiguration = adConfiguration;
        this.mCallback = callback;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        // The ad is stored before success is reported, so showAd and getReqId can use it from the
        // success callback onward.
        this.mAd = ad;
        this.mCallback.onSuccess(AppLovinInterstitialAd.this);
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

    public void loadAd(String sdkKey) {
        // A null key fails at once with adapter error 101, and no state is stored.
        if (sdkKey == null) {
            mCallback.onFailure(AppLovinUtils.getAdapterError(101));
            return;
        }
        this.mSdkKey = sdkKey;
        this.mContext = mConfiguration.getContext();
        final String zoneId = mConfiguration.getServerParameters().getString("adn_slot_id");
        mAppLovinSdk = AppLovinUtils.getAppLovinSdk(sdkKey, mContext);
        // An empty or missing slot id falls back to a size-based request for the INTERSTITIAL
        // size.
        if (TextUtils.isEmpty(zoneId)) {
            mAppLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, AppLovinInterstitialAd.this);
        } else {
            mAppLovinSdk.getAdService().loadNextAdForZoneId(zoneId, AppLovinInterstitialAd.this);
        }
    }

    @Override
    public void showAd(Activity activity) {
        // Without a received ad, the show fails with error 102 and no dialog is created.
        if (mAd == null) {
            if (pagmInterstitialAdCallback != null) {
                pagmInterstitialAdCallback.onAdShowFailed(new PAGMErrorModel(102,
                        "Interstitial ad is not available"));
            }
            return;
        }
        // A new dialog is created on each showAd call.
        AppLovinInterstitialAdDialog appLovinInterstitialAdDialog = com.applovin.adview.AppLovinInterstitialAd.create(
                AppLovinUtils.getAppLovinSdk(mSdkKey, mContext), mContext);
        appLovinInterstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                // Replaces the stored ad with the one actually displayed, so getReqId then reports
                // the shown ad's id.
                mAd = appLovinAd;
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdShowed();
                    // Revenue is reported with null, right after the show event.
                    pagmInterstitialAdCallback.onAdReturnRevenue(null);
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdDismissed();
                }
            }
        });
        appLovinInterstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdClicked();
                }
            }
        });

        // The mute setting is applied to the SDK just before rendering; a status of -1 keeps the
        // current setting, and 1 mutes.
        int muteState = AppLovinUtils.getMuteAudioStatus(mConfiguration);
        if (muteState != -1) {
            mAppLovinSdk.getSettings().setMuted(muteState == 1);
        }
        appLovinInterstitialAdDialog.showAndRender(mAd);
    }
}
