/*
 * Wraps a Mintegral banner view so the mediation layer can load and display it. loadAd checks the
 * context and ad unit id, then builds and sizes the MBBannerView, registers this object as its
 * listener, and loads either normally or from a bid token. Load results go to the load callback
 * given to the constructor. Clicks, closes and impressions go to the inherited banner callback
 * when one is set. getBannerView and getReqId expose the view and its request id, and onDestroy
 * releases the view.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerSize;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.MintegralAdapterUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMLog;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMUtils;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAd extends PAGMBannerAd implements BannerAdListener {

    /**
     * Set only in onLoadSuccessed; getReqId checks it to decide whether to ask the view for its
     * request id.
     */
    protected boolean isLoadSuccess = false;

    protected final PAGMBannerAdConfiguration mConfiguration;

    protected final PAGMAdLoadCallback<PAGMBannerAd> mCallback;

    /**
     * Created in loadAd; stays null if loadAd returns early on a missing context or ad unit id, so
     * getBannerView then returns null.
     */
    protected MBBannerView mbBannerView;

    protected String placementId;

    protected String adUnitId;

    public MintegralBannerAd(PAGMBannerAdConfiguration pagmBannerAdConfiguration, PAGMAdLoadCallback<PAGMBannerAd> pagmAdLoadCallback) {
        mConfiguration = pagmBannerAdConfiguration;
        mCallback = pagmAdLoadCallback;
    }

    @Override
    public View getBannerView() {
        return mbBannerView;
    }

    // Maps the Pangle banner size onto a Mintegral banner size type
    protected BannerSize getMintegralBannerSizeFromPangleBannerSize() {
        // Picks a size from the server parameters, the requested size and the sizes Mintegral
        // supports. A null result makes loadAd fail with ERROR_INVALID_BANNER_SIZE. Three exact
        // sizes map to fixed type codes with zero dimensions, for example 320x50 becomes
        // BannerSize(4, 0, 0).
        PAGMBannerSize bannerAdSize = PAGMBannerUtils.mappingSize(mConfiguration.getServerParameters(), mConfiguration.getPagBannerSize(), MintegralAdapterUtils.getBannerSizeCollection());

        if (bannerAdSize == null) {
            return null;
        } else if (bannerAdSize.getWidth() == 320 && bannerAdSize.getHeight() == 90) {
            return new BannerSize(1, 0, 0);
        } else if (bannerAdSize.getWidth() == 320 && bannerAdSize.getHeight() == 50) {
            return new BannerSize(4, 0, 0);
        } else if (bannerAdSize.getWidth() == 300 && bannerAdSize.getHeight() == 250) {
            return new BannerSize(2, 0, 0);
        } else if (bannerAdSize.getWidth() == 728 && bannerAdSize.getHeight() == 90) {
            // Only the width is passed here, so 728x90 becomes BannerSize(3, 728, 0).
            return new BannerSize(3, bannerAdSize.getWidth(), 0);
        } else {
            // Any other size passes both dimensions, e.g. 250x250 gives BannerSize(5, 250, 250).
            return new BannerSize(5, bannerAdSize.getWidth(), bannerAdSize.getHeight());
        }
    }


    @Override
    public String getReqId() {
        // Before a successful load, or if loadAd never created the view, the superclass value is
        // returned.
        if (mbBannerView != null && isLoadSuccess) {
            return mbBannerView.getRequestId();
        } else {
            return super.getReqId();
        }
    }

    /**
     * Validation failures call mCallback.onFailure synchronously and return; otherwise the outcome
     * arrives later through onLoadSuccessed or onLoadFailed.
     */
    public void loadAd() {
        Bundle serverParameters = mConfiguration.getServerParameters();
        Context context = mConfiguration.getContext();
        placementId = serverParameters.getString(MintegralAdapterUtils.KEY_PLACEMENT_ID);
        adUnitId = serverParameters.getString(MintegralAdapterUtils.KEY_AD_UNIT_ID);
        if (context == null) {
            mCallback.onFailure(MintegralAdapterUtils.getAdapterError(MintegralAdapterUtils.ERROR_INVALID_CONTEXT));
            return;
        }
        // A missing placement id is allowed and becomes an empty string, so init never receives
        // null; the ad unit id, by contrast, is required.
        if (TextUtils.isEmpty(placementId)) {
            placementId = "";
        }
        if (TextUtils.isEmpty(adUnitId)) {
            mCallback.onFailure(MintegralAdapterUtils.getAdapterError(MintegralAdapterUtils.ERROR_INVALID_AD_UNIT_ID));
            return;
        }
        mbBannerView = new MBBannerView(context);
        // These settings are applied before init and before any load; whether a close button shows
        // comes from the mediation extras.
        mbBannerView.setRefreshTime(0);
        mbBannerView.setAllowShowCloseBtn(MintegralAdapterUtils.showCloseButton(mConfiguration.getMediationExtras()));

        BannerSize mintegralBannerSize = getMintegralBannerSizeFromPangleBannerSize();
        if (mintegralBannerSize == null) {
            mCallback.onFailure(MintegralAdapterUtils.getAdapterError(MintegralAdapterUtils.ERROR_INVALID_BANNER_SIZE));
            return;
        }

        mbBannerView.init(mintegralBannerSize, placementId, adUnitId);
        // The layout size is the Mintegral size's width and height converted from dp to pixels
        // with dip2px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PAGMUtils.dip2px(context, mintegralBannerSize.getWidth()), PAGMUtils.dip2px(context, mintegralBannerSize.getHeight()));
        mbBannerView.setLayoutParams(layoutParams);
        mbBannerView.setBannerAdListener(this);
        // A non-empty bid response selects the bidding load path; an empty or null one starts a
        // regular load.
        String bidToken = mConfiguration.getBidResponse();
        if (TextUtils.isEmpty(bidToken)) {
            mbBannerView.load();
        } else {
            mbBannerView.loadFromBid(bidToken);
        }
    }

    @Override
    public void closeFullScreen(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onClick(MBridgeIds mBridgeIds) {
        if (pagmBannerAdCallback != null) {
            pagmBannerAdCallback.onAdClicked();
        }
    }

    @Override
    public void onCloseBanner(MBridgeIds mBridgeIds) {
        if (pagmBannerAdCallback != null) {
            pagmBannerAdCallback.onAdDismissed();
        }
    }

    /**
     * Runs the superclass cleanup first, then releases the view; the release is skipped when
     * loadAd never created one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mbBannerView != null) {
            mbBannerView.release();
        }
    }

    @Override
    public void onLeaveApp(MBridgeIds mBridgeIds) {

    }

    /**
     * Converts Mintegral's error message into an adapter error for the load callback, then logs
     * the message.
     */
    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String errorMessage) {
        mCallback.onFailure(MintegralAdapterUtils.getAdnError(errorMessage));
        PAGMLog.e(MintegralAdapterUtils.TAG, "Mintegral Banner onLoadFailed(), reason is: ", errorMessage);
    }

    /**
     * Marks the load as successful before reporting it, so getReqId already returns the view's
     * request id inside onSuccess.
     */
    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
        isLoadSuccess = true;
        mCallback.onSuccess(this);
    }

    /**
     * Each impression reports a show and then a revenue event with null data; both are skipped
     * when no banner callback has been set.
     */
    @Override
    public void onLogImpression(MBridgeIds mBridgeIds) {
        if (pagmBannerAdCallback != null) {
            pagmBannerAdCallback.onAdShowed();
            pagmBannerAdCallback.onAdReturnRevenue(null);
        }
    }

    @Override
    public void showFullScreen(MBridgeIds mBridgeIds) {

    }
}
