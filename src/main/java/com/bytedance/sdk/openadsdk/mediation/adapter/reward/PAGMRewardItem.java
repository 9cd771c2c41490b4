/*
 * Pairs a reward amount with a reward name; the constructor sets both once and there are no
 * setters, only the two getters.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.reward;

public class PAGMRewardItem {

    private int rewardAmount;
    private String rewardName;

    public PAGMRewardItem(int amount, String name) {
        this.rewardAmount = amount;
        this.rewardName = name;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }
}
