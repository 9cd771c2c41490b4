/*
 * Adapts an IronSource demand-only rewarded video instance to the PAGM rewarded ad contract.
 * loadAd reads the instance id from the server parameters, checks it and the context, then hands
 * loading to an IronSourceRewardedBase, which reports back through this class's LoadCallback
 * methods; these forward to the PAGM load callback, passing this ad itself on success. showAd
 * gives the base a wrapper callback that relays show events to pagmRewardAdCallback, which this
 * class uses without declaring. Readiness is asked of IronSource directly with the stored instance
 * id.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.ironsource.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMBaseAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.ironsource.IronSourceAdapterUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardItem;
import com.ironsource.mediationsdk.IronSource;

/**
 * The {@link IronSourceRewardedAd} is used to load rewarded ads from IronSource.
 */
public class IronSourceRewardedAd extends PAGMRewardAd implements IronSourceRewardedBase.LoadCallback {

    /**
     * Created only in loadAd once both checks pass, so showAd depends on loadAd having reached
     * that point first.
     */
    private IronSourceRewardedBase rewardAd;
    private final PAGMRewardAdConfiguration mConfiguration;
    private final PAGMAdLoadCallback<PAGMRewardAd> mCallback;
    /**
     * Stays null until loadAd runs; isReadyStatus passes whatever value it holds at call time.
     */
    private String instanceId;

    public IronSourceRewardedAd(PAGMRewardAdConfiguration configuration, PAGMAdLoadCallback<PAGMRewardAd> callback) {
        this.mConfiguration = configuration;
        this.mCallback = callback;
    }

    @Override
    public PAGMBaseAd.AdIsReadyStatus isReadyStatus() {
        // Goes to IronSource rather than the base object, so it reflects IronSource's own
        // availability state for this instance id.
        return IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)
                ? PAGMBaseAd.AdIsReadyStatus.AD_IS_READY
                : PAGMBaseAd.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void loadAd() {
        Context context = mConfiguration.getContext();
        // Server parameter "adn_slot_id" names the IronSource instance to load and show.
        instanceId = mConfiguration.getServerParameters().getString("adn_slot_id");

        // Null or empty ids stop here with adapter error 102, and no base object is created.
        if (TextUtils.isEmpty(instanceId)) {
            mCallback.onFailure(IronSourceAdapterUtils.getAdapterError(102));
            return;
        }

        // The IronSource load takes an Activity, so any other Context, including null, fails with
        // adapter error 104.
        if (!(context instanceof Activity)) {
            mCallback.onFailure(IronSourceAdapterUtils.getAdapterError(104));
            return;
        }

        // The base reports load results back to this object through onSuccess and onFailure below.
        rewardAd = new IronSourceRewardedBase(this, instanceId);
        rewardAd.loadAd((Activity) context);
    }

    @Override
    public void onFailure(PAGMErrorModel error) {
        mCallback.onFailure(error);
    }

    @Override
    public void onSuccess() {
        // Passes this ad to the load callback, so the caller receives the object whose showAd it
        // will later call.
        mCallback.onSuccess(this);
    }

    @Override
    public void showAd(Activity activity) {
        rewardAd.showRewardAd(new PAGMRewardAdCallback() {
            @Override
            public void onUserEarnedReward(PAGMRewardItem rewardItem) {
                if (pagmRewardAdCallback != null) {
                    // Ignores the incoming item and always reports one reward with an empty name.
                    pagmRewardAdCallback.onUserEarnedReward(new PAGMRewardItem(1, ""));
                }
            }

            @Override
            public void onUserEarnedRewardFail(PAGMErrorModel error) {
            }

            @Override
            public void onAdShowed() {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdShowed();
                    // Revenue is reported at show time with a null value, right after the show
                    // event.
                    pagmRewardAdCallback.onAdReturnRevenue(null);
                }
            }

            @Override
            public void onAdDismissed() {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdDismissed();
                }
            }

            @Override
            public void onAdClicked() {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdClicked();
                }
            }

            @Override
            public void onAdShowFailed(PAGMErrorModel error) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdShowFailed(error);
                }
            }
        });
    }
}
