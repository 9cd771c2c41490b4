/* Stand-in for the AppLovin MAX ad SDK's reward of a rewarded ad (the SDK is not here). */
package com.applovin.mediation;

public class MaxReward {
}
