/*
 * Loads and shows one Unity Ads interstitial through the mediation callbacks. loadAd reads the
 * placement id and writes consent. It tags the request with a random UUID object id and passes
 * this object as Unity's load listener, whose two methods settle the load callback. showAd relies
 * on the placement id and object id that loadAd stored. It forwards show failure, start, click and
 * completion to the interstitial ad callback.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.unity.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.unity.UnityAdsAdapterUtils;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.UUID;

public class UnityInterstitialAd extends PAGMInterstitialAd implements IUnityAdsLoadListener {

    private final PAGMInterstitialAdConfiguration mConfiguration;
    private final PAGMAdLoadCallback<PAGMInterstitialAd> mCallback;

    /**
     * Both are set by loadAd and read by showAd; they stay null if showAd runs before loadAd.
     */
    private String adUnitId;
    private String objectId;

    public UnityInterstitialAd(PAGMInterstitialAdConfiguration pagmInterstitialAdConfiguration, PAGMAdLoadCallback<PAGMInterstitialAd> pagmAdLoadCallback) {
        mConfiguration = pagmInterstitialAdConfiguration;
        mCallback = pagmAdLoadCallback;
    }

    public void loadAd() {
        adUnitId = mConfiguration.getServerParameters().getString(UnityAdsAdapterUtils.KEY_PLACEMENT_ID);

        // A null or empty placement id fails at once with code 1, before consent is written or
        // Unity is called.
        if (TextUtils.isEmpty(adUnitId)) {
            PAGMErrorModel loadError = new PAGMErrorModel(UnityAdsAdapterUtils.ERROR_INVALID_SERVER_PARAMETERS, "adUnitId might be null");
            mCallback.onFailure(loadError);
            return;
        }

        UnityAdsAdapterUtils.updatePrivacyConsent(mConfiguration.getContext(), mConfiguration.getChildDirected(),mConfiguration.getDoNotSell(), mConfiguration.getGdprConsent());

        // A fresh UUID on every load; showAd puts the same value in its show options, so the load
        // and the show carry one id.
        objectId = UUID.randomUUID().toString();
        UnityAdsLoadOptions loadOptions = new UnityAdsLoadOptions();
        loadOptions.setObjectId(objectId);
        UnityAds.load(adUnitId, loadOptions, this);
    }

    @Override
    public void onUnityAdsAdLoaded(String s) {
        // The placement id argument is ignored; the load callback receives this wrapper, on which
        // showAd is later called.
        mCallback.onSuccess(this);
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
        // Load errors map into the 400 range, e.g. TIMEOUT gives 405 and an unlisted value gives
        // 400.
        PAGMErrorModel loadError = new PAGMErrorModel(UnityAdsAdapterUtils.getMediationErrorCode(unityAdsLoadError), message);
        mCallback.onFailure(loadError);
    }

    @Override
    public void showAd(Activity activity) {
        UnityAdsShowOptions showOptions = new UnityAdsShowOptions();
        showOptions.setObjectId(objectId);

        UnityAds.show(activity, adUnitId, showOptions, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                // pagmInterstitialAdCallback is inherited and may be unset, so each show event
                // checks it; show errors map into the 500 range, e.g. ALREADY_SHOWING gives 506.
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdShowFailed( new PAGMErrorModel(UnityAdsAdapterUtils.getMediationErrorCode(unityAdsShowError), message));
                }
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdShowed();
                    // Revenue is reported with null, straight after the show-start event.
                    pagmInterstitialAdCallback.onAdReturnRevenue(null);
                }
            }

            @Override
            public void onUnityAdsShowClick(String s) {
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdClicked();
                }
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                // The completion state is ignored; whatever the state, the ad reports dismissal.
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdDismissed();
                }
            }
        });
    }
}
