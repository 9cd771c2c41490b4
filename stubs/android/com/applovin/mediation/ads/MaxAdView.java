/*
 * Stand-in for the AppLovin MAX ad SDK's banner view (the SDK is not here): a plain view shown as
 * a solid placeholder with the word BANNER on it. Every load is filled while the device has a
 * network, and fails without one; the ad pays its impression once it is on show (visible), and
 * while auto-refresh is on a new ad loads every REFRESH_MS on the main looper's clock. Callbacks
 * arrive on the main looper.
 */
package com.applovin.mediation.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends TextView {

    static final long REFRESH_MS = 30000;

    private final Runnable refresh = this::loadAd;
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean paid;

    public MaxAdView(String adUnitId) {
        super(AppLovinSdk.getContext());
        this.adUnitId = adUnitId;
        placeholder(this, MaxAdFormat.BANNER.getLabel(), 0xFF1565C0);
    }

    static TextView placeholder(TextView view, String word, int colour) {
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        MaxFullscreenAd.MAIN.post(() -> {
            if (!MaxFullscreenAd.online()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError("No network"));
                return;
            }
            ad = new MaxAd(MaxAdFormat.BANNER, 0.0006);
            paid = false;
            if (listener != null) listener.onAdLoaded(ad);
            payIfShown();
        });
    }

    public void startAutoRefresh() {
        MaxFullscreenAd.MAIN.removeCallbacks(refresh);
        MaxFullscreenAd.MAIN.postDelayed(refresh, REFRESH_MS);
    }

    public void stopAutoRefresh() {
        MaxFullscreenAd.MAIN.removeCallbacks(refresh);
    }

    public void destroy() {
        stopAutoRefresh();
        listener = null;
        revenueListener = null;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        payIfShown();
    }

    private void payIfShown() {
        if (ad == null || paid || getVisibility() != VISIBLE || revenueListener == null) return;
        paid = true;
        revenueListener.onAdRevenuePaid(ad);
    }
}
