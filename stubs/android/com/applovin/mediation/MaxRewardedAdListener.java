/* Stand-in for the AppLovin MAX ad SDK's rewarded ad callbacks (the SDK is not here). */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
