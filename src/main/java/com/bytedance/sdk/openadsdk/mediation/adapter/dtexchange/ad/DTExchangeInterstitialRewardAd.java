/*
 * Loads and shows a full-screen video ad from the Inneractive SDK and reports it through the
 * mediation interstitial API. loadAd reads the placement ID from the server parameters, builds a
 * spot with a fullscreen unit controller holding a video content controller, and registers this
 * object as the request listener. The SDK's success or failure callback then forwards the result
 * to the load callback. The spot field is the state that loading and showAd share, so showAd only
 * works after a successful load and otherwise reports a not-ready error.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.DTExchangeAdapterUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

/**
 * Acts as its own request listener, so load results arrive on this instance, which is what gets
 * handed to the load callback.
 */
public class DTExchangeInterstitialRewardAd extends PAGMInterstitialAd implements InneractiveAdSpot.RequestListener {

    private final PAGMInterstitialAdConfiguration configuration;
    private final PAGMAdLoadCallback<PAGMInterstitialAd> callback;

    /**
     * Null before loadAd runs, when the placement ID is missing, and after a failed request;
     * showAd treats null as not ready.
     */
    private InneractiveAdSpot mRewardSpot;

    public DTExchangeInterstitialRewardAd(PAGMInterstitialAdConfiguration configuration, PAGMAdLoadCallback<PAGMInterstitialAd> callback) {
        this.configuration = configuration;
        this.callback = callback;
    }

    public void loadAd() {
        Bundle serverParameters = configuration.getServerParameters();
        String adSlotID = null;
        if (serverParameters != null) {
            adSlotID = serverParameters.getString(DTExchangeAdapterUtils.KEY_PLACEMENT_ID);
        }
        // A missing bundle, a missing key and an empty string all end here, reporting failure
        // without creating a spot.
        if (TextUtils.isEmpty(adSlotID)) {
            callback.onFailure(DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_INVALID_PLACEMENT_ID));
            return;
        }
        mRewardSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        InneractiveFullscreenVideoContentController contentController = new InneractiveFullscreenVideoContentController();
        // Only this fullscreen controller is added, which is why showAd can cast the selected unit
        // controller to the fullscreen type.
        controller.addContentController(contentController);
        mRewardSpot.addUnitController(controller);

        InneractiveAdRequest request = new InneractiveAdRequest(adSlotID);

        // Set before requestAd so the outcome of the request reaches this instance.
        mRewardSpot.setRequestListener(this);
        mRewardSpot.requestAd(request);
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode errorCode) {
        callback.onFailure(DTExchangeAdapterUtils.getAdapterError(errorCode));
        // Destroying and clearing the spot after reporting means a later showAd takes the
        // not-ready path.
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
        // Covers a load that never succeeded and a spot the SDK does not report as ready; the
        // failure is sent only if a show callback has been set.
        if (mRewardSpot == null || !mRewardSpot.isReady()) {
            if (pagmInterstitialAdCallback != null) {
                pagmInterstitialAdCallback.onAdShowFailed(DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_AD_NOT_READY));
            }
            return;
        }
        // 展示一个全屏视频广告
        InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) mRewardSpot.getSelectedUnitController();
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
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdDismissed();
                }
            }

            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                if (pagmInterstitialAdCallback != null) {
                    pagmInterstitialAdCallback.onAdShowed();
                    // Sent right after onAdShowed on each impression, with null in place of a
                    // revenue value.
                    pagmInterstitialAdCallback.onAdReturnRevenue(null);
                }
            }
        });
        // Called with the configuration just before show, so whatever it applies is in place
        // before the ad starts.
        DTExchangeAdapterUtils.setMuteAudioStatus(configuration);
        controller.show(activity);
    }
}
