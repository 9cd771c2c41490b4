/*
 * Holds one MAX interstitial in static state for the activity and unit id given to initData.
 * requestAds creates it and starts the first load. Its listener reloads after every close or
 * display failure, retries failed loads with a growing delay, and on load and close tells the game
 * on the GL thread. showInterstitial shows the ad only when it is ready and then sets isAdShown,
 * which BannerAd reads to keep the banner hidden; the close path clears it. Loads, failures, show
 * age and revenue are also sent to analytics.
 */
package cn.privorio.ad;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import cn.privorio.toolkits.AdmobLibrary;
import cn.privorio.toolkits.DeviceLibrary;
import cn.privorio.toolkits.FenvoTorLog;
import cn.privorio.toolkits.FirebaseAnalyticsLibrary;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cocos2dx.cpp.AppActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class InterstitialAd {
  /**
   * While it is null, showInterstitial returns early and the listener skips its GL-thread notices.
   */
  private static AppActivity activity;
  
  private static String adUnitId = "";
  
  /**
   * Null until requestAds runs and again after onDestroy; isInterstitialReady reports false in
   * both cases.
   */
  private static MaxInterstitialAd interstitialAdInstance;
  
  /**
   * True from a show on a ready ad until that ad closes or fails to display.
   */
  private static boolean isAdShown = false;
  
  /**
   * Set with isAdShown at show time, but cleared one second after the close rather than at once.
   */
  private static boolean isShowingAd = false;
  
  /**
   * Counts consecutive failed loads and sets the retry delay; a successful load resets it to 0.
   */
  private static int retryCount = 0;
  
  /**
   * Wall-clock milliseconds of the last successful load, and 0 before any.
   */
  private static long lastLoadTime = 0L;
  
  /**
   * Taken from the latest showInterstitial call even when that call showed nothing, and sent with
   * every revenue report.
   */
  private static String revenueValueList = "";
  
  static MaxInterstitialAd getInterstitialAd() {
    return interstitialAdInstance;
  }
  
  static AppActivity getActivity() {
    return activity;
  }
  
  static long getLastLoadTime() {
    return lastLoadTime;
  }
  
  static String getRevenueValueList() {
    return revenueValueList;
  }
  
  static int getRetryCount() {
    return retryCount;
  }
  
  static void setLastLoadTime(long time) {
    lastLoadTime = time;
  }
  
  static void setRetryCount(int count) {
    retryCount = count;
  }
  
  public static boolean isLowMemory() {
    // A total equal to 2048 also counts as low.
    return (DeviceLibrary.getTotalMemory() <= 2048L);
  }
  
  public static boolean isAdShown() {
    return isAdShown;
  }
  
  /**
   * Checks for null first, so it is false before requestAds and after onDestroy.
   */
  public static boolean isInterstitialReady() {
    return (interstitialAdInstance != null && interstitialAdInstance.isReady());
  }
  
  static void onAdClosed() {
    resetShowFlags();
  }
  
  /**
   * Detaches the callbacks and drops the instance, so a later requestAds, as the next activity's
   * start makes, creates and loads a new one.
   */
  public static void onDestroy() {
    FenvoTorLog.i("FullAd", "onDestroy");
    if (interstitialAdInstance != null) {
      interstitialAdInstance.setListener(null);
      interstitialAdInstance.setRevenueListener(null);
      interstitialAdInstance = null;
    } 
  }
  
  public static void onPause() {
    FenvoTorLog.i("FullAd", "onPause");
  }
  
  public static void onResume() {
    FenvoTorLog.i("FullAd", "onResume");
  }
  
  // The shown flag clears at once, the showing flag one second later.
  private static void resetShowFlags() {
    // Clearing this first lets BannerAd's shouldShowBanner pass again as soon as the ad closes.
    isAdShown = false;
    // Each close gets a new Timer, and its task cancels it, so its thread ends after the one run.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
          public void run() {
            InterstitialAd.setShowingAd(false);
            timer.cancel();
          }
        },  1000L);
  }
  
  /**
   * Creates the single instance once, and later calls are no-ops until onDestroy drops it. That
   * same instance reloads after every close and every failed load.
   */
  public static void requestAds() {
    FenvoTorLog.i("FullAd", "requestAds");
    if (interstitialAdInstance != null)
      return; 
    interstitialAdInstance = new MaxInterstitialAd(adUnitId);
    interstitialAdInstance.setListener(new MaxAdListener() {
          public void onAdClicked(MaxAd ad) {
            FenvoTorLog.i("FullAd", "onAdClicked");
          }
          
          // Treated like a close: the game gets the same closed callback, the flags reset and the
          // same instance loads again.
          public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            FenvoTorLog.e("FullAd", "onAdDisplayFailed error=" + error.getMessage());
            if (InterstitialAd.getActivity() != null)
              InterstitialAd.getActivity().runOnGLThread(new Runnable() {
                    public void run() {
                      AdmobLibrary.onInterstitialClosedCallback();
                    }
                  }); 
            InterstitialAd.onAdClosed();
            InterstitialAd.getInterstitialAd().loadAd();
          }
          
          public void onAdDisplayed(MaxAd ad) {
            FenvoTorLog.i("FullAd", "onAdDisplayed");
            // Reports whether the shown ad was loaded more than an hour ago.
            if ((new Date()).getTime() - InterstitialAd.getLastLoadTime() > DateUtils.HOUR_IN_MILLIS) {
              FirebaseAnalyticsLibrary.trackMultiEvent("AD_INTER", "AD_INTER_STATE;time_out", "SHOW;1");
            } else {
              FirebaseAnalyticsLibrary.trackMultiEvent("AD_INTER", "AD_INTER_STATE;time_out", "SHOW;0");
            } 
          }
          
          // After dismissal, notify the game first, then reset the flags, then reload so the next
          // show has an ad.
          public void onAdHidden(MaxAd ad) {
            FenvoTorLog.i("FullAd", "onAdHidden");
            if (InterstitialAd.getActivity() != null)
              InterstitialAd.getActivity().runOnGLThread(new Runnable() {
                    public void run() {
                      AdmobLibrary.onInterstitialClosedCallback();
                    }
                  }); 
            InterstitialAd.onAdClosed();
            InterstitialAd.getInterstitialAd().loadAd();
          }
          
          public void onAdLoadFailed(String message, MaxError error) {
            FenvoTorLog.e("FullAd", "onAdLoadFailed msg=" + message + ", error=" + error.getMessage());
            FirebaseAnalyticsLibrary.trackSingleEvent("Ad_Inter_Request_Fail", "error_code", error.getMessage());
            // Example: the first failure waits 2^1 = 2 s and the third 8 s; from the sixth failure
            // on, the wait stays at 2^6 = 64 s.
            InterstitialAd.setRetryCount(InterstitialAd.getRetryCount() + 1);
            // Exponential backoff, capped at 64 seconds.
            long delayMillis = TimeUnit.SECONDS.toMillis((long)Math.pow(2.0D, Math.min(6, InterstitialAd.getRetryCount())));
            (new Handler()).postDelayed(new Runnable() {
                  public void run() {
                    // Nothing to reload once onDestroy has dropped the ad.
                    if (InterstitialAd.getInterstitialAd() != null)
                      InterstitialAd.getInterstitialAd().loadAd();
                  }
                }, delayMillis);
          }
          
          public void onAdLoaded(MaxAd ad) {
            FenvoTorLog.i("FullAd", "onAdLoaded");
            // A success resets the backoff, so the next failure starts again at 2 seconds.
            InterstitialAd.setRetryCount(0);
            // onAdDisplayed compares against this stamp for its one-hour age check.
            InterstitialAd.setLastLoadTime((new Date()).getTime());
            FirebaseAnalyticsLibrary.trackEvent("Ad_Inter_Request_Success");
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", "INTER");
            // Tags the load event with the low-memory result so that analytics can split loads by
            // device memory.
            bundle.putBoolean("LOW_MEM", InterstitialAd.isLowMemory());
            FirebaseAnalyticsLibrary.trackBundleEvent("AD_LOADED", bundle);
            if (InterstitialAd.getActivity() != null)
              InterstitialAd.getActivity().runOnGLThread(new Runnable() {
                    public void run() {
                      AdmobLibrary.onFullAdsLoadedCallback();
                    }
                  }); 
          }
        });
    interstitialAdInstance.setRevenueListener(new MaxAdRevenueListener() {
          public void onAdRevenuePaid(MaxAd ad) {
            FenvoTorLog.e("FullAd", "onAdRevenuePaid maxAd=" + ad);
            AdmobLibrary.onMyPaidEvent(ad, InterstitialAd.getRevenueValueList());
          }
        });
    FenvoTorLog.e("FullAd", "requestAds loadAd");
    interstitialAdInstance.loadAd();
  }
  
  static void setShowingAd(boolean showing) {
    isShowingAd = showing;
  }
  
  /**
   * When no ad is ready, nothing is shown, no flag changes and this class sends the caller no
   * callback.
   */
  public static void showInterstitial(String valueList) {
    FenvoTorLog.e("FullAd", "doShowAd revenueValueList=" + valueList);
    revenueValueList = valueList;
    if (activity == null)
      return; 
    if (interstitialAdInstance == null)
      return; 
    if (interstitialAdInstance.isReady()) {
      // Both flags are set before showAd, so BannerAd already counts the ad as on screen when its
      // checks run.
      isShowingAd = true;
      isAdShown = true;
      interstitialAdInstance.showAd(activity);
    } 
  }

  /**
   * Only stores the activity and unit id; requestAds must follow to start loading.
   */
  public static void initData(AppActivity appActivity,String adUnitId) {
    FenvoTorLog.i("FullAd", "initData adId=" + adUnitId);
    activity = appActivity;
    InterstitialAd.adUnitId = adUnitId;
  }
}
