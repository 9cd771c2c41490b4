/*
 * Loads and shows one Unity Ads rewarded ad and turns a completed view into a reward. loadAd reads
 * the placement id and writes consent. It tags the request with a random UUID object id and acts
 * as Unity's load listener, settling the load callback on success or failure. showAd relies on the
 * placement id and object id that loadAd stored. It forwards show events to the inherited reward
 * callback; on completion, a reward comes before dismissal.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.unity.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardItem;
import com.bytedance.sdk.openadsdk.mediation.adapter.unity.UnityAdsAdapterUtils;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.UUID;

public class UnityRewardedAd extends PAGMRewardAd implements IUnityAdsLoadListener {

    private final PAGMRewardAdConfiguration mConfiguration;
    private final PAGMAdLoadCallback<PAGMRewardAd> mCallback;
    /**
     * Both are set by loadAd and read by showAd; they stay null if showAd is called before loadAd.
     */
    private String adUnitId;
    private String objectId;

    public UnityRewardedAd(PAGMRewardAdConfiguration pagmRewardAdConfiguration, PAGMAdLoadCallback<PAGMRewardAd> pagmAdLoadCallback) {
        mConfiguration = pagmRewardAdConfiguration;
        mCallback = pagmAdLoadCallback;
    }

    public void loadAd() {
        adUnitId = mConfiguration.getServerParameters().getString(UnityAdsAdapterUtils.KEY_PLACEMENT_ID);

        // A null or empty placement id fails at once with code 1; consent is not written and Unity
        // is not called.
        if (TextUtils.isEmpty(adUnitId)) {
            PAGMErrorModel loadError = new PAGMErrorModel(UnityAdsAdapterUtils.ERROR_INVALID_SERVER_PARAMETERS, "adUnitId might be null");
            mCallback.onFailure(loadError);
            return;
        }

        UnityAdsAdapterUtils.updatePrivacyConsent(mConfiguration.getContext(), mConfiguration.getChildDirected(),mConfiguration.getDoNotSell(), mConfiguration.getGdprConsent());

        // A new UUID per load, stored so that showAd sends the same object id in its show options.
        objectId = UUID.randomUUID().toString();
        UnityAdsLoadOptions loadOptions = new UnityAdsLoadOptions();
        loadOptions.setObjectId(objectId);
        UnityAds.load(adUnitId, loadOptions, this);
    }

    @Override
    public void onUnityAdsAdLoaded(String s) {
        // The placement id argument is unused; success hands this wrapper to the load callback,
        // and showAd is later called on it.
        mCallback.onSuccess(this);
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
        // Load errors map into the 400 range, e.g. NO_FILL gives 404 and an unlisted value gives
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
                // pagmRewardAdCallback is inherited and may be unset, so every show event checks
                // it; show errors map into the 500 range, e.g. NOT_READY gives 502.
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdShowFailed( new PAGMErrorModel(UnityAdsAdapterUtils.getMediationErrorCode(unityAdsShowError), message));
                }
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdShowed();
                    // Revenue is reported with null, straight after the show-start event.
                    pagmRewardAdCallback.onAdReturnRevenue(null);
                }
            }

            @Override
            public void onUnityAdsShowClick(String s) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdClicked();
                }
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                // Only the COMPLETED state grants a reward, always a fixed item with amount 1; any
                // other state goes straight to dismissal.
                if(unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED){
                   if (pagmRewardAdCallback!=null){
                      pagmRewardAdCallback.onUserEarnedReward(new PAGMRewardItem(1,""));
                   }
                }
                // Dismissal runs after the reward check, so a completed view reports reward then
                // dismissal, and any other state reports dismissal alone.
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdDismissed();
                }
            }
        });
    }
}
