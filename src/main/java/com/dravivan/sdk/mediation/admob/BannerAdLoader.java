/*
 * Adapts a Dravivan banner ad to a Google Mobile Ads mediation banner request. loadAd reads a
 * placement id and a close option from the request, builds a BannerAd, and reports the load result
 * to the Google load callback. On success that callback returns a banner callback, which is stored
 * in the listener so later click, impression and close events from the banner reach Google. The
 * view given to Google is the BannerAd itself, so loadAd must run before getView. Each step also
 * reports an analytics event tagged "admob".
 */
package com.dravivan.sdk.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.dravivan.sdk.ad.banner.BannerAd;
import com.dravivan.sdk.ad.banner.BannerAdListener;
import com.dravivan.sdk.ad.banner.BannerAdOptions;
import com.dravivan.sdk.ad.utils.AdsUtil;
import com.dravivan.sdk.utils.log.AdLog;

public class BannerAdLoader implements MediationBannerAd {
    private final MediationBannerAdConfiguration mediationBannerAdConfiguration;
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;

    /**
     * Created by loadAd and returned by getView; it stays null until loadAd has run.
     */
    private BannerAd adView;

    public BannerAdLoader(MediationBannerAdConfiguration mediationBannerAdConfiguration,
                          MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    public void loadAd() {
        Context context = mediationBannerAdConfiguration.getContext();
        // An absent "parameter" key gives an empty id rather than null, so later logging and
        // reporting never get a null placement id.
        String placementId = mediationBannerAdConfiguration.getServerParameters().getString("parameter", "");
        AdsUtil.reportEventWithAdapter(placementId, 201, 1, "admob");
        AdLog.getSingleton().LogD("[AdmobAdapter] loadBannerAd, adPlacementId = " + placementId);
        Bundle mediationExtras = mediationBannerAdConfiguration.getMediationExtras();
        // Stays false when the request has no mediation extras, and Bundle.getBoolean also returns
        // false when "can_close_ad" is missing.
        boolean canCloseAd = false;
        if (mediationExtras != null) {
            canCloseAd = mediationExtras.getBoolean("can_close_ad");
        }

        BannerAdOptions options = new BannerAdOptions.Builder(placementId)
                .setCanCloseAd(canCloseAd)
                .build();

        adView = new BannerAd(context, options);
        // Because this anonymous class extends ZDravivanBannerAdListener, it can assign the
        // inherited bannerAdCallback field, which is how the success path hands the Google
        // callback to this same listener's event handlers.
        adView.setAdListener(new ZDravivanBannerAdListener() {
            @Override
            public void onBannerAdFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
                // A null error still yields an empty message, so the analytics call gets a string
                // while the raw error goes on to createAdError.
                String errorMessage = "";
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                AdsUtil.reportErrorEventWithAdapter(placementId, 206, 1, "admob", errorMessage);
                AdLog.getSingleton().LogD("[AdmobAdapter] onBannerAdFailed, placementId = " + placementId + "  error = " + error);
                if (mediationAdLoadCallback != null) {
                    mediationAdLoadCallback.onFailure(AdmobUtils.createAdError(error));
                }
            }

            @Override
            public void onBannerAdReady(String placementId, View adView) {
                AdsUtil.reportEventWithAdapter(placementId, 205, 1, "admob");
                AdLog.getSingleton().LogD("[AdmobAdapter] onBannerAdReady, placementId = " + placementId);
                if (mediationAdLoadCallback != null) {
                    // Keeping the returned callback is what turns on forwarding in the click,
                    // impression and close handlers; until this assignment they only report
                    // analytics or do nothing.
                    bannerAdCallback = mediationAdLoadCallback.onSuccess(BannerAdLoader.this);
                }
            }
        });

        adView.loadAd();
    }

    @NonNull
    @Override
    public View getView() {
        return adView;
    }

    /**
     * Holds the Google banner callback for its subclass; the field is null until a load succeeds,
     * so each forwarding call checks it first.
     */
    private static class ZDravivanBannerAdListener extends BannerAdListener {

        protected MediationBannerAdCallback bannerAdCallback;

        @Override
        public void onBannerAdClicked(String placementId) {
            // The click is reported to analytics even when no Google callback is set yet.
            AdsUtil.reportEventWithAdapter(placementId, 209, 1, "admob");
            if (bannerAdCallback != null) {
                bannerAdCallback.reportAdClicked();
                // Google hears of the click first, then that the ad opened.
                bannerAdCallback.onAdOpened();
                // A click takes the user out of the current app (e.g. to a browser).
                bannerAdCallback.onAdLeftApplication();
            }
        }

        @Override
        public void onBannerAdClosed(String placementId) {
            if (bannerAdCallback != null) {
                // you should call this method when a user taps to close an ad.
                bannerAdCallback.onAdClosed();
            }
        }

        @Override
        public void onBannerAdShow(String placementId) {
            // The impression is reported to analytics whether or not Google is told.
            AdsUtil.reportEventWithAdapter(placementId, 207, 1, "admob");
            if (bannerAdCallback != null) {
                bannerAdCallback.reportAdImpression();    // you should call this method to inform the Google Mobile Ads SDK that an ad impression has been recorded.
            }
        }

        @Override
        public void onBannerAdShowFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
            String errorMessage = "";
            if (error != null) {
                errorMessage = error.getMessage();
            }
            // Show failures go only to analytics; the Google callback gets no call for them.
            AdsUtil.reportErrorEventWithAdapter(placementId, 208, 1, "admob", errorMessage);
        }
    }
}
