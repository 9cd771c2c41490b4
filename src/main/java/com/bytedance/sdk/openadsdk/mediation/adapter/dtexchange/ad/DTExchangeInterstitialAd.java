/*
 * Loads and shows a DT Exchange fullscreen interstitial. loadAd creates an ad spot whose
 * fullscreen unit controller carries a video content controller, then requests an ad for the
 * placement id. The request listener reports success or failure to the load callback, and a failed
 * spot is destroyed. showAd must follow a successful load: it attaches an events listener that
 * forwards click, dismiss and impression to the host's interstitial callback, applies the mute
 * setting and shows the ad in the given activity.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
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

public class DTExchangeInterstitialAd extends PAGMInterstitialAd implements InneractiveAdSpot.RequestListener {
    private final PAGMInterstitialAdConfiguration configuration;
    private final PAGMAdLoadCallback<PAGMInterstitialAd> callback;
    /**
     * Spot created by loadAd. It is null before loading and after a failed request, and either
     * case makes showAd report 103.
     */
    private InneractiveAdSpot mInterstitialAdSpot;

    public DTExchangeInterstitialAd(PAGMInterstitialAdConfiguration configuration, PAGMAdLoadCallback<PAGMInterstitialAd> callback) {
        this.configuration = configuration;
        this.callback = callback;
    }

    public void loadAd() {
        String placementId = null;
        Bundle serverParameters = configuration.getServerParameters();
        // A missing server bundle or placement id fails with 102 without creating a spot.
        if (serverParameters != null) {
            placementId = serverParameters.getString(DTExchangeAdapterUtils.KEY_PLACEMENT_ID);
        }
        if (!TextUtils.isEmpty(placementId)) {
            mInterstitialAdSpot = InneractiveAdSpotManager.get().createSpot();
            InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();
            // The video content controller is added to the unit controller before that controller
            // joins the spot.
            unitController.addContentController(new InneractiveFullscreenVideoContentController());
            mInterstitialAdSpot.addUnitController(unitController);

            InneractiveAdRequest request = new InneractiveAdRequest(placementId);
            // The listener is attached before requestAd so the result reaches this object.
            mInterstitialAdSpot.setRequestListener(this);
            mInterstitialAdSpot.requestAd(request);
        } else {
            PAGMErrorModel model = DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_INVALID_PLACEMENT_ID);
            callback.onFailure(model);
        }
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
        // Failure is reported before the spot is destroyed and cleared.
        callback.onFailure(DTExchangeAdapterUtils.getAdapterError(inneractiveErrorCode));
        if (mInterstitialAdSpot != null) {
            mInterstitialAdSpot.destroy();
            mInterstitialAdSpot = null;
        }
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
        // Success is reported right away. No events listener is attached until showAd, so SDK
        // events are forwarded only for an ad that has been shown.
        callback.onSuccess(this);
    }

    @Override
    public void showAd(Activity activity) {
        // Showing needs a spot that still exists and reports isReady. Otherwise the host gets 103
        // "ad not ready" through onAdShowFailed, provided its callback is set.
        if (mInterstitialAdSpot != null && mInterstitialAdSpot.isReady()) {
            // The selected controller is the fullscreen controller added in loadAd.
            InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) mInterstitialAdSpot.getSelectedUnitController();
            unitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
                @Override
                public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

                }

                @Override
                public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                    // Each forwarder reads pagmInterstitialAdCallback when the event fires and
                    // skips the event while that callback is null.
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
                    // An impression reports shown, then revenue with no value.
                    if (pagmInterstitialAdCallback != null) {
                        pagmInterstitialAdCallback.onAdShowed();
                        pagmInterstitialAdCallback.onAdReturnRevenue(null);
                    }
                }

                @Override
                public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

                }

                @Override
                public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

                }
            });

            // Mute is set globally just before show, so it applies to this ad's video.
            DTExchangeAdapterUtils.setMuteAudioStatus(configuration);
            unitController.show(activity);
        } else {
            PAGMErrorModel model = DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_AD_NOT_READY);
            if (pagmInterstitialAdCallback != null) {
                pagmInterstitialAdCallback.onAdShowFailed(model);
            }
        }
    }
}
