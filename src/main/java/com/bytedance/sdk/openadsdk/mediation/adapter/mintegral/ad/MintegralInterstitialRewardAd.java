/*
 * Serves a Mintegral reward video as a mediation interstitial ad, through either a regular or a
 * bidding reward-video handler. loadAd checks the context and ad unit id. Without a bid response
 * it takes the regular handler from a static map keyed by ad unit id, creating and storing one if
 * needed. With a bid response it builds a new bidding handler. This object listens to the chosen
 * handler: load outcomes go to the load callback, and show, click, close and show-failure events
 * go to the inherited interstitial callback. No reward event is forwarded, since onAdClose ignores
 * the RewardInfo and onVideoComplete does nothing.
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
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralInterstitialRewardAd extends PAGMInterstitialAd implements RewardVideoListener {

    /**
     * The regular handler takes precedence; if loadAd set neither handler, the ad reports not
     * ready.
     */
    @Override
    public AdIsReadyStatus isReadyStatus() {
        if (mbRewardVideoHandler != null) {
            return mbRewardVideoHandler.isReady() ? AdIsReadyStatus.AD_IS_READY : AdIsReadyStatus.AD_IS_NOT_READY;
        }
        if (mbBidRewardVideoHandler != null) {
            return mbBidRewardVideoHandler.isBidReady() ? AdIsReadyStatus.AD_IS_READY : AdIsReadyStatus.AD_IS_NOT_READY;
        }
        return AdIsReadyStatus.AD_IS_NOT_READY;
    }

    protected final PAGMInterstitialAdConfiguration mConfiguration;

    protected final PAGMAdLoadCallback<PAGMInterstitialAd> mCallback;

    /**
     * Regular handler, possibly the same object another instance loaded for this ad unit id via
     * the shared map.
     */
    private MBRewardVideoHandler mbRewardVideoHandler;
    /**
     * Bidding handler, built per bid load and kept out of the shared map.
     */
    private MBBidRewardVideoHandler mbBidRewardVideoHandler;

    /**
     * Only onVideoLoadSuccess sets this; returning success from an already-ready cached handler
     * leaves it false.
     */
    protected boolean isLoadSuccess = false;

    protected String placementId;
    protected String adUnitId;

    public MintegralInterstitialRewardAd(PAGMInterstitialAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMInterstitialAd> callback) {
        mConfiguration = adConfiguration;
        mCallback = callback;
    }

    @Override
    public String getReqId() {
        // Until onVideoLoadSuccess has run, the superclass request id is returned even if a
        // handler exists.
        if (mbRewardVideoHandler != null && isLoadSuccess) {
            return mbRewardVideoHandler.getRequestId();
        } else if (mbBidRewardVideoHandler != null && isLoadSuccess) {
            return mbBidRewardVideoHandler.getRequestId();
        } else {
            return super.getReqId();
        }
    }

    /**
     * Early checks report failure synchronously through mCallback and return; otherwise success or
     * failure arrives through onVideoLoadSuccess, onVideoLoadFail, or immediately for a ready
     * cached handler.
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

        // An empty or null placement id becomes an empty string so the handler constructors never
        // get null; a missing ad unit id fails the load instead.
        if (TextUtils.isEmpty(placementId)) {
            placementId = "";
        }

        if (TextUtils.isEmpty(adUnitId)) {
            mCallback.onFailure(MintegralAdapterUtils.getAdapterError(MintegralAdapterUtils.ERROR_INVALID_AD_UNIT_ID));
            return;
        }
        String bidToken = mConfiguration.getBidResponse();
        if (TextUtils.isEmpty(bidToken)) {
            // The first regular load for an ad unit id creates the handler and stores it; later
            // loads for that id, from any instance, reuse it.
            if (MintegralMediationAdapter.S_REWARD_VIDEO_HANDLER_HASH_MAP.containsKey(adUnitId)) {
                mbRewardVideoHandler = MintegralMediationAdapter.S_REWARD_VIDEO_HANDLER_HASH_MAP.get(adUnitId);
            } else {
                mbRewardVideoHandler = new MBRewardVideoHandler(context, placementId, adUnitId);
                MintegralMediationAdapter.S_REWARD_VIDEO_HANDLER_HASH_MAP.put(adUnitId, mbRewardVideoHandler);
            }
            // -1 leaves the handler's existing mute setting in place, which on a reused handler
            // may come from an earlier load; any value but 1 plays with sound.
            int muteStatus = MintegralAdapterUtils.getMuteAudioStatus(mConfiguration);
            if (muteStatus != -1) {
                // 1 plays muted, 2 plays with sound
                mbRewardVideoHandler.playVideoMute(muteStatus == 1 ? 1 : 2);
            }
            // Setting the listener each time points a reused handler's callbacks at this instance.
            mbRewardVideoHandler.setRewardVideoListener(this);
            // A ready cached handler is reported as loaded at once, with no new load and without
            // setting isLoadSuccess.
            if (mbRewardVideoHandler.isReady()) {
                mCallback.onSuccess(this);
            } else {
                mbRewardVideoHandler.load();
            }
        } else {
            // With a bid token a fresh bidding handler is created and loaded from that token.
            mbBidRewardVideoHandler = new MBBidRewardVideoHandler(context, placementId, adUnitId);

            int muteStatus = MintegralAdapterUtils.getMuteAudioStatus(mConfiguration);
            if (muteStatus != -1) {
                mbBidRewardVideoHandler.playVideoMute(muteStatus == 1 ? 1 : 2);
            }
            mbBidRewardVideoHandler.setRewardVideoListener(this);
            mbBidRewardVideoHandler.loadFromBid(bidToken);
        }
    }

    /**
     * Only a dismissal is forwarded; the RewardInfo argument is ignored.
     */
    @Override
    public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
        if (pagmInterstitialAdCallback != null) {
            pagmInterstitialAdCallback.onAdDismissed();
        }
    }

    /**
     * Forwards the show and then a revenue event with null data when an interstitial callback
     * exists.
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

    /**
     * Load completion is reported from onVideoLoadSuccess instead of here.
     */
    @Override
    public void onLoadSuccess(MBridgeIds mBridgeIds) {

    }

    /**
     * Show failures go to the interstitial callback as adapter errors and are always logged.
     */
    @Override
    public void onShowFail(MBridgeIds mBridgeIds, String errorMessage) {
        if (pagmInterstitialAdCallback != null) {
            pagmInterstitialAdCallback.onAdShowFailed(MintegralAdapterUtils.getAdnError(errorMessage));
        }
        PAGMLog.e(MintegralAdapterUtils.TAG, "Mintegral Interstitial onAdShowFailed, reason is:", errorMessage);
    }

    /**
     * Video clicks are forwarded as ordinary ad clicks.
     */
    @Override
    public void onVideoAdClicked(MBridgeIds mBridgeIds) {
        if (pagmInterstitialAdCallback != null) {
            pagmInterstitialAdCallback.onAdClicked();
        }
    }

    @Override
    public void onVideoComplete(MBridgeIds mBridgeIds) {

    }

    /**
     * Maps the failure message to an adapter error for the load callback, then logs it.
     */
    @Override
    public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMessage) {
        mCallback.onFailure(MintegralAdapterUtils.getAdnError(errorMessage));
        PAGMLog.e(MintegralAdapterUtils.TAG, "Mintegral Interstitial onResourceLoadFail, reason is:", errorMessage);
    }

    /**
     * The flag is set before onSuccess so the request id is available inside that callback.
     */
    @Override
    public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
        isLoadSuccess = true;
        mCallback.onSuccess(this);
    }

    /**
     * Shows with whichever handler loadAd created; the Activity is unused, and with no handler
     * nothing is shown.
     */
    @Override
    public void showAd(Activity activity) {
        if (mbRewardVideoHandler != null) {
            mbRewardVideoHandler.show();
        }
        if (mbBidRewardVideoHandler != null) {
            mbBidRewardVideoHandler.showFromBid();
        }
    }
}
