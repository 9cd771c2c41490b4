/*
 * Adds two reward hooks to the generic ad callback, one for earning a reward and one for failing
 * to; both do nothing unless overridden.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.reward;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;

public class PAGMRewardAdCallback extends PAGMAdCallback {

    public void onUserEarnedReward(PAGMRewardItem rewardItem) {

    }
    public void onUserEarnedRewardFail(PAGMErrorModel errorModel) {

    }
}
