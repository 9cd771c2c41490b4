/* Stand-in for the AppLovin MAX ad SDK's paid impression callback (the SDK is not here). */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
