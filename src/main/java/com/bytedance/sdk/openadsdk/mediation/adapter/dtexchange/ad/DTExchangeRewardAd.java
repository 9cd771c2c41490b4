/*
 * Loads and shows a rewarded full-screen video ad from the Inneractive SDK through the mediation
 * reward API. loadAd takes the placement ID from the server parameters, creates a spot with a
 * fullscreen unit controller wrapping a video content controller, and requests an ad with this
 * object as the listener. The SDK's success or failure callback resolves the load callback, and a
 * failure also destroys the spot. showAd needs a spot that loaded and reports ready; it attaches a
 * reward listener and an events listener that relay reward, click, dismiss and impression to the
 * reward callback, then shows the ad.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.DTExchangeAdapterUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardItem;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

public class DTExchangeRewardAd extends PAGMRewardAd implements InneractiveAdSpot.RequestListener {

    private final PAGMAdLoadCallback<PAGMRewardAd> callback;
    private final PAGMRewardAdConfiguration configuration;
    /**
     * Shared by loading and showAd; stays null when the placement ID is missing or the request
     * failed, which showAd reads as not ready.
     */
    private InneractiveAdSpot mRewardSpot;

    public DTExchangeRewardAd(PAGMRewardAdConfiguration configuration, PAGMAdLoadCallback<PAGMRewardAd> callback) {
        this.configuration = configuration;
        this.callback = callback;
    }

    public void loadAd() {
        Bundle serverParameters = configuration.getServerParameters();
        String adSlotID = null;
        if (serverParameters != null) {
            adSlotID = serverParameters.getString(DTExchangeAdapterUtils.KEY_PLACEMENT_ID);
        }
        // Null server parameters, an absent key or an empty value all fail here before any SDK
        // object is made.
        if (TextUtils.isEmpty(adSlotID)) {
            callback.onFailure(DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_INVALID_PLACEMENT_ID));
            return;
        }

        mRewardSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        InneractiveFullscreenVideoContentController contentController = new InneractiveFullscreenVideoContentController();
        controller.addContentController(contentController);
        // loadAd adds only this fullscreen controller, so the cast of the selected unit controller
        // in showAd is expected to hold.
        mRewardSpot.addUnitController(controller);
        // Registered before requestAd so that neither outcome of the request is missed.
        mRewardSpot.setRequestListener(this);

        InneractiveAdRequest request = new InneractiveAdRequest(adSlotID);

        mRewardSpot.requestAd(request);
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode errorCode) {
        callback.onFailure(DTExchangeAdapterUtils.getAdapterError(errorCode));
        // After the failure is reported the spot is destroyed and cleared, so showAd afterwards
        // reports not ready instead of touching it.
        if (mRewardSpot != null) {
            mRewardSpot.destroy();
            mRewardSpot = null;
        }
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
        this.callback.onSuccess(this);
    }

    @Override
    public void showAd(Activity activity) {
        // Fails the show when loading never produced a spot or the SDK says the spot is not ready;
        // with no callback set, the failure is silent.
        if (mRewardSpot == null || !mRewardSpot.isReady()) {
            if (pagmRewardAdCallback != null) {
                pagmRewardAdCallback.onAdShowFailed(DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_AD_NOT_READY));
            }
            return;
        }
        // 展示一个全屏视频广告
        InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) mRewardSpot.getSelectedUnitController();
        controller.setRewardedListener(new InneractiveFullScreenAdRewardedListener() {
            @Override
            public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
                if (pagmRewardAdCallback != null) {
                    // Every reward event reports the same fixed item, whatever the SDK rewards.
                    pagmRewardAdCallback.onUserEarnedReward(new PAGMRewardItem(1, ""));
                }
            }
        });

        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot,
                                              InneractiveUnitController.AdDisplayError adDisplayError) {

            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdDismissed();
                }
            }

            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                if (pagmRewardAdCallback != null) {
                    pagmRewardAdCallback.onAdShowed();
                    // Follows onAdShowed on each impression and carries null rather than an
                    // amount.
                    pagmRewardAdCallback.onAdReturnRevenue(null);
                }
            }
        });
        // Invoked with the configuration immediately before show, so its effect applies before
        // playback starts.
        DTExchangeAdapterUtils.setMuteAudioStatus(configuration);
        controller.show(activity);
    }
}
