/*
 * Stand-in for the AppLovin MAX ad SDK's filled ad (the SDK is not here): its format, the network
 * that filled it and what its impression pays, in US dollars.
 */
package com.applovin.mediation;

public class MaxAd {

    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(MaxAdFormat format, double revenue) {
        this.format = format;
        this.revenue = revenue;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }

    public String getNetworkName() {
        return "stand-in";
    }

    @Override
    public String toString() {
        return "MaxAd{" + format.getLabel() + ", " + getNetworkName() + ", " + revenue + "}";
    }
}
