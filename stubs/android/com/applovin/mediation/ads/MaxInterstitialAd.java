/* Stand-in for the AppLovin MAX ad SDK's interstitial ad (the SDK is not here): see MaxFullscreenAd. */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

public class MaxInterstitialAd extends MaxFullscreenAd {

    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, 0.004, 0xFF2E7D32);
    }
}
