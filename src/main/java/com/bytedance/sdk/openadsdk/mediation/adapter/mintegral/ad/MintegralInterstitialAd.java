/*
 * Loads and shows a Mintegral full-screen interstitial through one of two handlers. loadAd checks
 * the context and ad unit id. Without a bid response it reuses or creates a regular handler, kept
 * in a static map that all instances share, keyed by ad unit id. With a bid response it creates a
 * fresh bidding handler. This object is the handler's listener: load results reach the load
 * callback, and show, click, close and show-failure events reach the inherited interstitial
 * callback. isReadyStatus, getReqId and showAd act on whichever handler loadAd set.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.MintegralAdapterUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.MintegralMediationAdapter;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMLog;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialAd extends PAGMInterstitialAd implements NewInterstitialListener {

    /**
     * Checks the regular handler first, then the bidding one; with neither set, as before loadAd
     * or after an early failure, the ad is not ready.
     */
    @Override
    public AdIsReadyStatus isReadyStatus() {
        if (mbNewInterstitialHandler != null) {
            return mbNewInterstitialHandler.isReady() ? AdIsReadyStatus.AD_IS_READY : AdIsReadyStatus.AD_IS_NOT_READY;
        }
        if (mbBidNewInterstitialHandler != null) {
            return mbBidNewInterstitialHandler.isBidReady() ? AdIsReadyStatus.AD_IS_READY : AdIsReadyStatus.AD_IS_NOT_READY;
        }
        return AdIsReadyStatus.AD_IS_NOT_READY;
    }

    protected final PAGMInterstitialAdConfiguration mConfiguration;

    protected final PAGMAdLoadCallback<PAGMInterstitialAd> mCallback;

    /**
     * Regular handler, which may be shared through MintegralMediationAdapter's static map with
     * other instances that use the same ad unit id.
     */
    private MBNewInterstitialHandler mbNewInterstitialHandler;
    /**
     * Bidding handler, created anew for each bid load and never put in the shared map.
     */
    private MBBidNewInterstitialHandler mbBidNewInterstitialHandler;

    protected String placementId;
    protected String adUnitId;

    /**
     * Set only by onResourceLoadSuccess; a load satisfied by an already-ready cached handler
     * leaves it false.
     */
    protected boolean isLoadSuccess = false;

    public MintegralInterstitialAd(PAGMInterstitialAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMInterstitialAd> callback) {
        mConfiguration = adConfiguration;
        mCallback = callback;
    }


    @Override
    public String getReqId() {
        // A handler's request id is returned only after onResourceLoadSuccess; otherwise the
        // superclass value is used.
        if (mbNewInterstitialHandler != null && isLoadSuccess) {
            return mbNewInterstitialHandler.getRequestId();
        } else if (mbBidNewInterstitialHandler != null && isLoadSuccess) {
            return mbBidNewInterstitialHandler.getRequestId();
        } else {
            return super.getReqId();
        }
    }

    /**
     * Validation failures call mCallback.onFailure synchronously and return. Otherwise the result
     * arrives through onResourceLoadSuccess or onResourceLoadFail, or at once when a cached
     * handler is already ready.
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

        // An empty placement id is tolerated and normalized to an empty string, while the ad unit
        // id is required because it also keys the shared handler map.
        if (TextUtils.isEmpty(placementId)) {
            placementId = "";
        }

        if (TextUtils.isEmpty(adUnitId)) {
            mCallback.onFailure(MintegralAdapterUtils.getAdapterError(MintegralAdapterUtils.ERROR_INVALID_AD_UNIT_ID));
            return;
        }

        String bidToken = mConfiguration.getBidResponse();
        if (TextUtils.isEmpty(bidToken)) {
            // Without a bid response one handler per ad unit id is reused across instances: the
            // first load for an id creates and stores it, and later loads fetch the same object.
            if (MintegralMediationAdapter.S_INTERSTITIAL_VIDEO_HANDLER_HASH_MAP.containsKey(adUnitId)) {
                mbNewInterstitialHandler = MintegralMediationAdapter.S_INTERSTITIAL_VIDEO_HANDLER_HASH_MAP.get(adUnitId);
            } else {
                mbNewInterstitialHandler = new MBNewInterstitialHandler(context, placementId, adUnitId);
                MintegralMediationAdapter.S_INTERSTITIAL_VIDEO_HANDLER_HASH_MAP.put(adUnitId, mbNewInterstitialHandler);
            }
            // A status of -1 skips the call, so the handler keeps whatever mute setting it already
            // has; any value other than 1 selects sound.
            int muteStatus = MintegralAdapterUtils.getMuteAudioStatus(mConfiguration);
            if (muteStatus != -1) {
                // 1 plays muted, 2 plays with sound
                mbNewInterstitialHandler.playVideoMute(muteStatus == 1 ? 1 : 2);
            }
            // The listener is set on every load, including on a reused handler, so this instance
            // receives that handler's callbacks.
            mbNewInterstitialHandler.setInterstitialVideoListener(this);
            // A cached handler that is already ready reports success at once without loading
            // again; isLoadSuccess stays false on this path, so getReqId returns the superclass
            // value.
            if (mbNewInterstitialHandler.isReady()) {
                mCallback.onSuccess(this);
            } else {
                mbNewInterstitialHandler.load();
            }
        } else {
            // A bid response always gets a new bidding handler, which loads from the token and
            // bypasses the shared map.
            mbBidNewInterstitialHandler = new MBBidNewInterstitialHandler(context, placementId, adUnitId);

            int muteStatus = MintegralAdapterUtils.getMuteAudioStatus(mConfiguration);
            if (muteStatus != -1) {
                mbBidNewInterstitialHandler.playVideoMute(muteStatus == 1 ? 1 : 2);
            }
            mbBidNewInterstitialHandler.setInterstitialVideoListener(this);
            mbBidNewInterstitialHandler.loadFromBid(bidToken);
        }
    }

    @Override
    public void onAdClicked(MBridgeIds mBridgeIds) {
        if (pagmInterstitialAdCallback != null) {
            pagmInterstitialAdCallback.onAdClicked();
        }
    }

    /**
     * Of the two close callbacks only this one forwards a dismissal, and it ignores the reward
     * info.
     */
    @Override
    public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
        if (pagmInterstitialAdCallback != null) {
            pagmInterstitialAdCallback.onAdDismissed();
        }
    }

    @Override
    public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

    }

    /**
     * Reports the show and then a revenue event with null data, only when an interstitial callback
     * has been set.
     */
    @Override
    public void onAdShow(MBridgeIds mBridgeIds) {
        if (pagmInterstitialAdCallback != null) {
            pagmInterstitialAdCallback.onAdShowed();
            pagmInterstitialAdCallback.onAdReturnRevenue(null);
        }
    }

    @Override
    public void onEndcardShow(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

    }

    /**
     * Converts Mintegral's message into an adapter error for the load callback, then logs it.
     */
    @Override
    public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMessage) {
        mCallback.onFailure(MintegralAdapterUtils.getAdnError(errorMessage));
        PAGMLog.e(MintegralAdapterUtils.TAG, "Mintegral Interstitial onResourceLoadFail, reason is:", errorMessage);
    }

    /**
     * Sets the flag before onSuccess so getReqId inside that callback already uses the handler's
     * request id.
     */
    @Override
    public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
        isLoadSuccess = true;
        mCallback.onSuccess(this);
    }

    /**
     * Show failures go to the interstitial callback, not the load callback, and the message is
     * logged even when no callback is set.
     */
    @Override
    public void onShowFail(MBridgeIds mBridgeIds, String errorMessage) {
        if (pagmInterstitialAdCallback != null) {
            pagmInterstitialAdCallback.onAdShowFailed(MintegralAdapterUtils.getAdnError(errorMessage));
        }
        PAGMLog.e(MintegralAdapterUtils.TAG, "Mintegral Interstitial onAdShowFailed, reason is:", errorMessage);
    }

    @Override
    public void onVideoComplete(MBridgeIds mBridgeIds) {

    }


    /**
     * Shows through whichever handler loadAd set; the Activity argument is not used, and nothing
     * happens if neither handler exists.
     */
    @Override
    public void showAd(Activity activity) {
        if (mbNewInterstitialHandler != null) {
            mbNewInterstitialHandler.show();
        }

        if (mbBidNewInterstitialHandler != null) {
            mbBidNewInterstitialHandler.showFromBid();
        }
    }
}
