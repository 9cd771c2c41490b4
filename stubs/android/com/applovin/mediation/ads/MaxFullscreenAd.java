/*
 * Stand-in for the AppLovin MAX ad SDK's full-screen ads (the SDK is not here). Every load is
 * filled while the device has a network, and fails without one. A shown ad covers the activity as
 * a solid placeholder with its format's word on it, pays its impression on display, and closes
 * when tapped; a rewarded ad rewards once its video has run VIDEO_MS on the main looper's clock.
 * Callbacks arrive on the main looper.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

abstract class MaxFullscreenAd {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final long VIDEO_MS = 5000;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final int colour;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile MaxAd loaded;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format, double revenue, int colour) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.colour = colour;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        MAIN.post(() -> {
            if (!online()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError("No network"));
                return;
            }
            loaded = new MaxAd(format, revenue);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    static boolean online() {
        NetworkInfo network = ((ConnectivityManager) AppLovinSdk.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(Activity activity) {
        MAIN.post(() -> {
            MaxAd ad = loaded;
            if (ad == null) return;
            loaded = null;
            TextView view = MaxAdView.placeholder(new TextView(activity), format.getLabel(), colour);
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Runnable reward = () -> {
                if (listener != null) ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            };
            view.setOnClickListener(v -> {
                MAIN.removeCallbacks(reward);
                ((ViewGroup) view.getParent()).removeView(view);
                if (listener != null) listener.onAdHidden(ad);
            });
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (format == MaxAdFormat.REWARDED) MAIN.postDelayed(reward, VIDEO_MS);
        });
    }
}
