/*
 * Loads and shows a DT Exchange banner for the mediation host. loadAd validates the placement id,
 * sub ad type and requested size. It then creates an ad spot with a view unit controller and an
 * empty RelativeLayout container, and requests an ad with this object as request listener. On
 * success the selected controller is bound into the container, which getBannerView returns, and
 * the load callback receives this object; on failure the spot is destroyed. Click and impression
 * events are forwarded to the host's banner callback once it is set, and onDestroy releases the
 * spot.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.ad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerSize;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange.DTExchangeAdapterUtils;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

public class DTExchangeBannerAd extends PAGMBannerAd implements InneractiveAdSpot.RequestListener, InneractiveAdViewEventsListener {
    /**
     * Allowed values of the sub ad type server parameter; loadAd rejects any other value with 105.
     */
    private static final int TYPE_BANNER = 3;
    private static final int TYPE_MREC = 11;
    private final PAGMBannerAdConfiguration configuration;
    private final PAGMAdLoadCallback<PAGMBannerAd> callback;
    /**
     * Container created in loadAd just before the request and filled by bindView on success. It
     * stays null until loadAd passes validation.
     */
    private RelativeLayout adView;
    /**
     * Spot for the current request; null before loading and after a failure or destroy.
     */
    private InneractiveAdSpot mBannerSpot;

    public DTExchangeBannerAd(PAGMBannerAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMBannerAd> adLoadCallback) {
        this.configuration = adConfiguration;
        this.callback = adLoadCallback;
    }

    @Override
    public View getBannerView() {
        return adView;
    }

    public void loadAd() {
        String placementId = null;
        Bundle serverParameters = configuration.getServerParameters();
        // With no server bundle the placement id stays null and the load fails with 102.
        if (serverParameters != null) {
            placementId = serverParameters.getString(DTExchangeAdapterUtils.KEY_PLACEMENT_ID);
        }
        if (!TextUtils.isEmpty(placementId)) {
            // getInt returns 0 for a missing key, so an absent sub ad type fails with 105.
            Integer adType = serverParameters.getInt(DTExchangeAdapterUtils.KEY_SUB_AD_TYPE);
            if (adType != null && (adType == TYPE_BANNER || adType == TYPE_MREC)) {
                // Matches the requested size against 320x50 and 300x250. Only whether a match
                // exists is used here; a null result fails with 201.
                PAGMBannerSize mappingBannerSize = PAGMBannerUtils.mappingSize(configuration.getServerParameters(),
                        configuration.getPagBannerSize(), DTExchangeAdapterUtils.getBannerSizeCollection());
                if (mappingBannerSize != null){
                    mBannerSpot = InneractiveAdSpotManager.get().createSpot();
                    InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
                    mBannerSpot.addUnitController(controller);
                    // The listener is set before requestAd so the request result reaches this
                    // object.
                    mBannerSpot.setRequestListener(this);
                    adView = new RelativeLayout(configuration.getContext());

                    InneractiveAdRequest request = new InneractiveAdRequest(placementId);
                    mBannerSpot.requestAd(request);
                } else {
                    PAGMErrorModel model = DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_INVALID_BANNER_SIZE);
                    callback.onFailure(model);
                    return;
                }

            } else {
                PAGMErrorModel model = DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_INVALID_SUB_AD_TYPE);
                callback.onFailure(model);
            }

        } else {
            PAGMErrorModel model = DTExchangeAdapterUtils.getAdapterError(DTExchangeAdapterUtils.ERROR_INVALID_PLACEMENT_ID);
            callback.onFailure(model);
        }
    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        if (pagmBannerAdCallback != null) {
            pagmBannerAdCallback.onAdClicked();
        }
    }

    /**
     * Collapse, expand, resize, display error, browser and external-app events are ignored.
     */
    @Override
    public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {

    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

    }

    @Override
    public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {

    }

    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
        // An impression reports shown and then revenue with no value. Both are skipped while the
        // host has not set pagmBannerAdCallback.
        if (pagmBannerAdCallback != null) {
            pagmBannerAdCallback.onAdShowed();
            pagmBannerAdCallback.onAdReturnRevenue(null);
        }
    }

    @Override
    public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {

    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the spot and clears the field, so a repeated call does nothing more.
        if (mBannerSpot != null) {
            mBannerSpot.destroy();
            mBannerSpot = null;
        }
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
        // The host is told of the failure first. The spot is then destroyed and cleared, so a
        // later onDestroy has nothing to release.
        callback.onFailure(DTExchangeAdapterUtils.getAdapterError(inneractiveErrorCode));
        if (mBannerSpot != null) {
            mBannerSpot.destroy();
            mBannerSpot = null;
        }
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
        // The selected controller is the InneractiveAdViewUnitController added in loadAd. Setting
        // the events listener here routes click and impression events to this object, and bindView
        // places the ad in adView.
        InneractiveAdViewUnitController unitController = (InneractiveAdViewUnitController) mBannerSpot.getSelectedUnitController();
        unitController.setEventsListener(this);
        unitController.bindView(adView);
        // Mute is applied before success is reported, so it is already set when the host receives
        // the banner.
        DTExchangeAdapterUtils.setMuteAudioStatus(configuration);

        callback.onSuccess(this);
    }
}
