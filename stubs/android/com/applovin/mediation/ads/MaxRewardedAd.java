/* Stand-in for the AppLovin MAX ad SDK's rewarded ad (the SDK is not here): see MaxFullscreenAd. */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

public class MaxRewardedAd extends MaxFullscreenAd {

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED, 0.012, 0xFF6A1B9A);
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        return new MaxRewardedAd(adUnitId);
    }
}
