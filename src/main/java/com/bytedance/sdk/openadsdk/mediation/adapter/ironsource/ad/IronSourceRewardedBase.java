package com.bytedance.sdk.openadsdk.mediation.adapter.ironsource.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.ironsource.IronSourceAdapterUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardItem;
import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Per-instance bridge: load results go to the LoadCallback, while show events go to
 * pagmRewardAdCallback, which stays null until showRewardAd, so events before that are dropped.
 */
public class IronSourceRewardedBase {
    private String instanceId;
    private final LoadCallback mCallback;
    private PAGMRewardAdCallback pagmRewardAdCallback;

    public IronSourceRewardedBase(LoadCallback callback, String instanceId) {
        this.mCallback = callback;
        this.instanceId = instanceId;
    }

    public void loadAd(Activity activity) {
        // The event methods below are named after IronSource's rewarded-video events; their String
        // argument is never read.
        IronSourceManager.getInstance().loadRewardAd(activity, instanceId, this);
    }

    /**
     * Listener is fired once the video ad is completed, user is eligible for reward
     */
    public void onRewardedVideoAdRewarded(String s) {
        if (pagmRewardAdCallback != null) {
            // The reward item is fixed at PAGMRewardItem(1, "") whatever IronSource reports.
            pagmRewardAdCallback.onUserEarnedReward(new PAGMRewardItem(1, ""));
        }
    }

    /**
     * Invoked when the end user clicked on the RewardedVideo ad
     */
    public void onRewardedVideoAdClicked(String s) {
        if (pagmRewardAdCallback != null) {
            pagmRewardAdCallback.onAdClicked();
        }
    }

    /**
     * Invoked when the Rewarded Video ad view is about to be closed.
     * Your activity will now regain its focus.
     */
    public void onRewardedVideoAdClosed(String s) {
        if (pagmRewardAdCallback != null) {
            pagmRewardAdCallback.onAdDismissed();
        }
    }

    /**
     * Invoked when the Rewarded Video failed to load
     *
     * @param ironSourceError contains error code and error description
     */
    public void onRewardedVideoAdLoadFailed(String s, IronSourceError ironSourceError) {
        if (mCallback != null) {
            // Load failures keep IronSource's code and message as they are, while show failures go
            // through getIronSourceError.
            mCallback.onFailure(new PAGMErrorModel(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage()));
        }
    }

    /**
     * called after a Rewarded Video has been loaded
     */
    public void onRewardedVideoAdLoadSuccess(String s) {
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    /**
     * Invoked when the video ad starts playing.
     */
    public void onRewardedVideoAdOpened(String s) {
        if (pagmRewardAdCallback != null) {
            pagmRewardAdCallback.onAdShowed();
            pagmRewardAdCallback.onAdReturnRevenue(null);
        }
    }

    /**
     * Invoked when the Rewarded Video failed to show
     */
    public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError) {
        if (pagmRewardAdCallback != null) {
            pagmRewardAdCallback.onAdShowFailed(IronSourceAdapterUtils.getIronSourceError(ironSourceError));
        }
    }

    /**
     * Stores the show callback and asks the manager to show the ad.
     */
    public void showRewardAd(PAGMRewardAdCallback callback) {
        // The callback is stored before the show request, so events fired during that call still
        // reach it.
        this.pagmRewardAdCallback = callback;
        IronSourceManager.getInstance().showRewardAd(instanceId, this);
    }

    /**
     * Overload for show failures that already come as a PAGMErrorModel rather than an
     * IronSourceError.
     */
    public void onRewardedVideoAdShowFailed(PAGMErrorModel errorModel) {
        if (pagmRewardAdCallback != null) {
            pagmRewardAdCallback.onAdShowFailed(errorModel);
        }
    }

    public interface LoadCallback {
        void onSuccess();

        void onFailure(PAGMErrorModel error);
    }

}
