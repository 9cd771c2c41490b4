/* Stand-in for the AppLovin MAX ad SDK's banner callbacks (the SDK is not here). */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
