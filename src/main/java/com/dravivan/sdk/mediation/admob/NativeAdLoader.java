/*
 * Loads a Dravivan native ad for one Google Mobile Ads mediation request. loadAd turns the
 * request's AdChoices placement and video mute setting into Dravivan native and video options,
 * tags the request with a "mediation" extra, attaches a listener and starts an AdLoader. The
 * listener reports analytics for load, display and click, and completes the Google load callback
 * with either an error or the loaded ad wrapped for Google. The adPlacementId field is set only
 * when loadAd runs.
 */
package com.dravivan.sdk.mediation.admob;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.dravivan.sdk.ad.nativead.AdLoader;
import com.dravivan.sdk.ad.nativead.NativeAd;
import com.dravivan.sdk.ad.nativead.NativeAdOptions;
import com.dravivan.sdk.ad.nativead.SimpleNativeAdListener;
import com.dravivan.sdk.ad.utils.AdsUtil;
import com.dravivan.sdk.ad.video.VideoOptions;
import com.dravivan.sdk.utils.log.AdLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a native ad for one mediation request and hands it to the Google callback wrapped in a
 * ZDravivanNativeAdMapper.
 */
public class NativeAdLoader {
    /**
     * Set by loadAd from the server parameters; the listener methods use the placementId they
     * receive instead.
     */
    private String adPlacementId;
    private MediationNativeAdConfiguration nativeAdConfiguration;
    private MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback;

    public NativeAdLoader(MediationNativeAdConfiguration nativeAdConfiguration,
                          MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        this.nativeAdConfiguration = nativeAdConfiguration;
        this.callback = callback;
    }

    public void loadAd() {
        Context context = nativeAdConfiguration.getContext();
        adPlacementId = nativeAdConfiguration.getServerParameters().getString("parameter", "");
        AdsUtil.reportEventWithAdapter(adPlacementId, 201, 4, "admob");
        AdLog.getSingleton().LogD("[AdmobAdapter] loadNative, adPlacementId = " + adPlacementId);

        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        if (nativeAdConfiguration.getNativeAdOptions() != null) {
            int adChoicesPlacement = nativeAdConfiguration.getNativeAdOptions().getAdChoicesPlacement();
            // Only a positive placement is passed on; zero or a negative value leaves the
            // builder's AdChoices setting untouched.
            if (adChoicesPlacement > 0) {
                nativeAdOptionsBuilder.setAdChoicesPlacement(adChoicesPlacement);
            }
        }
        // Marks the request as coming through AdMob mediation, the same extra ZDravivanInitManager
        // passes at SDK init.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("mediation", "admob");
        nativeAdOptionsBuilder.setLocalExtra(localExtra);

        nativeAdOptionsBuilder.setLoadListener(new SimpleNativeAdListener() {
            @Override
            public void onAdDisplayFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
                String errorMessage = "";
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                AdsUtil.reportErrorEventWithAdapter(placementId, 208, 4, "admob", errorMessage);
            }

            @Override
            public void onAdDisplayed(String placementId) {
                // This is the only override here that calls the parent method, which runs before
                // the analytics report.
                super.onAdDisplayed(placementId);
                AdsUtil.reportEventWithAdapter(placementId, 207, 4, "admob");
            }

            @Override
            public void onAdLoadFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
                String errorMessage = "";
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                AdsUtil.reportErrorEventWithAdapter(placementId, 206, 4, "admob", errorMessage);
                AdLog.getSingleton().LogD("[AdmobAdapter] onAdLoadFailed, placementId = " + placementId +" error = " + error);
                // Failure goes to Google through AdmobUtils.createAdError, which receives the raw
                // error even when it is null.
                if (callback != null) {
                    callback.onFailure(AdmobUtils.createAdError(error));
                }
            }

            @Override
            public void onAdLoadSuccess(String placementId, NativeAd nativeAd) {
                AdsUtil.reportEventWithAdapter(placementId, 205, 4, "admob");
                AdLog.getSingleton().LogD("[AdmobAdapter] onAdLoadSuccess, placementId = " + placementId);
                // The value returned by onSuccess is not kept, so display and click events in this
                // listener reach analytics only.
                if (null != callback) {
                    // The mapper gets the context read at the start of loadAd, which the anonymous
                    // listener captures.
                    callback.onSuccess(new ZDravivanNativeAdMapper(context, nativeAd));
                }
            }

            @Override
            public void onAdClicked(String placementId) {
                AdsUtil.reportEventWithAdapter(placementId, 209, 4, "admob");
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // The mute flag is copied only when both the native options and their video options exist;
        // otherwise the builder's own setting stands.
        if (nativeAdConfiguration.getNativeAdOptions() != null
                && nativeAdConfiguration.getNativeAdOptions().getVideoOptions() != null) {
            videoOptionsBuilder.setStartMuted(nativeAdConfiguration.getNativeAdOptions().getVideoOptions().getStartMuted());
        }

        // The loader is built and started in one chain and no reference is kept, so all later
        // results come back only through the listener set above.
        new AdLoader.Builder(context, adPlacementId)
                .setNativeAdOptions(nativeAdOptionsBuilder.build())
                .setVideoOptions(videoOptionsBuilder.build())
                .build()
                .loadAd();
    }
}
