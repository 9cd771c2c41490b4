/*
 * Holds one MAX rewarded ad in static state for the activity and unit id given to initData.
 * requestRewardedAds fetches it and starts the first load. Its listener reloads after every close
 * or display failure and retries failed loads with a growing delay. showRewardedAd shows the ad
 * only when it is ready, clearing isRewarded and setting isShowRequested, which BannerAd reads to
 * keep the banner hidden. onUserRewarded sets isRewarded during the show. When the ad closes, a
 * GL-thread task reports viewed or canceled based on isRewarded and then clears it.
 */
package cn.privorio.ad;

import android.os.Handler;

import cn.privorio.toolkits.AdmobLibrary;
import cn.privorio.toolkits.FenvoTorLog;
import cn.privorio.toolkits.FirebaseAnalyticsLibrary;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos2dx.cpp.AppActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class RewardedVideoAd {
  /**
   * While it is null, showRewardedAd returns early and the listener skips its GL-thread callbacks.
   */
  private static AppActivity activity;
  
  private static String adUnitId = "";
  
  private static String revenueValueList = "";
  
  /**
   * Name given with the latest show request.
   */
  private static String eventName = "";
  
  /**
   * Comes from MaxRewardedAd.getInstance, the SDK's instance for this unit id; it is null before
   * requestRewardedAds and after onDestroy.
   */
  private static MaxRewardedAd rewardedAd;
  
  /**
   * Counts consecutive failed loads for the retry delay; it returns to 0 on a successful load.
   */
  private static int retryCount = 0;
  
  private static long lastLoadTime = 0L;
  
  private static boolean isShowingAd = false;
  
  /**
   * True from a show on a ready ad until that ad closes or fails to display; BannerAd hides the
   * banner while it is set.
   */
  private static boolean isShowRequested = false;
  
  /**
   * Cleared when a show starts, set by onUserRewarded during it, read when the ad closes and
   * cleared again after the game is told.
   */
  private static boolean isRewarded = false;
  
  static AppActivity getActivity() {
    return activity;
  }
  
  static boolean isRewarded() {
    return isRewarded;
  }
  
  static String getRevenueValueList() {
    return revenueValueList;
  }
  
  static int getRetryCount() {
    return retryCount;
  }
  
  static MaxRewardedAd getRewardedAd() {
    return rewardedAd;
  }
  
  static void setRewarded(boolean rewarded) {
    isRewarded = rewarded;
  }
  
  static void setShowingAd(boolean showing) {
    isShowingAd = showing;
  }
  
  static void setLastLoadTime(long time) {
    lastLoadTime = time;
  }
  
  static void setRetryCount(int count) {
    retryCount = count;
  }
  
  static void onAdClosed() {
    resetShowFlags();
  }
  
  // The show request flag clears at once, the showing flag one second later.
  private static void resetShowFlags() {
    // Clearing this first lets the banner show again as soon as the rewarded ad closes.
    isShowRequested = false;
    // A new Timer per close, cancelled by its own task, so its thread ends after one run.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
          public void run() {
            RewardedVideoAd.setShowingAd(false);
            timer.cancel();
          }
        },  1000L);
  }
  
  public static void initData(AppActivity appActivity, String adId) {
    FenvoTorLog.i("VideoAd", "initData adId=" + adId);
    activity = appActivity;
    adUnitId = adId;
  }
  
  public static boolean isShowRequested() {
    return isShowRequested;
  }
  
  /**
   * Checks for null first, so it is false before the first request and after onDestroy.
   */
  public static boolean isRewardedAdReady() {
    return (rewardedAd != null && rewardedAd.isReady());
  }
  
  /**
   * Detaches the callbacks and drops the ad, so a later requestRewardedAds, as the next activity's
   * start makes, creates and loads a new one.
   */
  public static void onDestroy() {
    FenvoTorLog.i("VideoAd", "onDestroy");
    if (rewardedAd != null) {
      rewardedAd.setListener(null);
      rewardedAd.setRevenueListener(null);
      rewardedAd = null;
    } 
  }
  
  public static void onPause() {
    FenvoTorLog.i("VideoAd", "onPause");
  }
  
  public static void onResume() {
    FenvoTorLog.i("VideoAd", "onResume");
  }
  
  /**
   * Creates the ad once, and later calls are no-ops until onDestroy drops it. It reloads after every
   * close and every failed load.
   */
  public static void requestRewardedAds() {
    FenvoTorLog.i("VideoAd", "requestRewardedAds");
    if (rewardedAd != null)
      return; 
    rewardedAd = MaxRewardedAd.getInstance(adUnitId);
    rewardedAd.setListener(new MaxRewardedAdListener() {
          public void onAdClicked(MaxAd ad) {
            FenvoTorLog.i("VideoAd", "onAdClicked");
          }
          
          // A failed display always counts as canceled, whatever isRewarded holds, and the same
          // instance then loads again.
          public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            FenvoTorLog.e("VideoAd", "onAdDisplayFailed error=" + error.getMessage());
            if (RewardedVideoAd.getActivity() != null)
              RewardedVideoAd.getActivity().runOnGLThread(new Runnable() {
                    public void run() {
                      AdmobLibrary.onRewardedAdCanceledCallback();
                      RewardedVideoAd.setRewarded(false);
                    }
                  }); 
            RewardedVideoAd.onAdClosed();
            RewardedVideoAd.getRewardedAd().loadAd();
          }
          
          public void onAdDisplayed(MaxAd ad) {
            FenvoTorLog.i("VideoAd", "onAdDisplayed");
          }
          
          public void onAdHidden(MaxAd ad) {
            FenvoTorLog.i("VideoAd", "onAdHidden");
            // The reward check runs later on the GL thread; onAdClosed does not touch isRewarded,
            // so the value from this show still holds when the check runs.
            if (RewardedVideoAd.getActivity() != null)
              RewardedVideoAd.getActivity().runOnGLThread(new Runnable() {
                    public void run() {
                      // Example: if onUserRewarded fired during the show, the viewed callback
                      // runs; if the ad was closed before that, the canceled callback runs.
                      if (RewardedVideoAd.isRewarded()) {
                        AdmobLibrary.onRewardedAdViewedCallback();
                        FenvoTorLog.d("VideoAd", "1111");
                      } else {
                        AdmobLibrary.onRewardedAdCanceledCallback();
                        FenvoTorLog.d("VideoAd", "2222");
                      } 
                      RewardedVideoAd.setRewarded(false);
                    }
                  }); 
            RewardedVideoAd.onAdClosed();
            // Reloads the same ad right away so the next show request finds it ready.
            RewardedVideoAd.getRewardedAd().loadAd();
          }
          
          public void onAdLoadFailed(String message, MaxError error) {
            FenvoTorLog.e("VideoAd", "onAdLoadFailed msg=" + message + ", error=" + error.getMessage());
            FirebaseAnalyticsLibrary.trackSingleEvent("Ad_Reward_Request_Fail", "error_code", error.getMessage());
            // Example: a second failure waits 2^2 = 4 s, a fifth 32 s, and every failure from the
            // sixth on waits 64 s.
            RewardedVideoAd.setRetryCount(RewardedVideoAd.getRetryCount() + 1);
            // Exponential backoff, capped at 64 seconds.
            long delayMillis = TimeUnit.SECONDS.toMillis((long)Math.pow(2.0D, Math.min(6, RewardedVideoAd.getRetryCount())));
            (new Handler()).postDelayed(new Runnable() {
                  public void run() {
                    // Nothing to reload once onDestroy has dropped the ad.
                    if (RewardedVideoAd.getRewardedAd() != null)
                      RewardedVideoAd.getRewardedAd().loadAd();
                  }
                }, delayMillis);
          }
          
          public void onAdLoaded(MaxAd ad) {
            FenvoTorLog.i("VideoAd", "onAdLoaded");
            // Success clears the failure count, so the next failure retries after 2 seconds again.
            RewardedVideoAd.setRetryCount(0);
            // Wall-clock stamp of the load.
            RewardedVideoAd.setLastLoadTime((new Date()).getTime());
            FirebaseAnalyticsLibrary.trackEventThinking("Ad_Reward_Request_Success");
            if (RewardedVideoAd.getActivity() != null)
              RewardedVideoAd.getActivity().runOnGLThread(new Runnable() {
                    public void run() {
                      AdmobLibrary.onRewardedAdLoadedFinishCallback();
                    }
                  }); 
          }
          
          public void onUserRewarded(MaxAd ad, MaxReward reward) {
            FenvoTorLog.d("VideoAd", "The user earned the Reward.");
            // Only the flag is set here; the game is told when the ad closes, in onAdHidden.
            RewardedVideoAd.setRewarded(true);
          }
        });
    rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
          public void onAdRevenuePaid(MaxAd ad) {
            FenvoTorLog.e("VideoAd", "onAdRevenuePaid maxAd=" + ad);
            AdmobLibrary.onMyPaidEvent(ad, RewardedVideoAd.getRevenueValueList());
          }
        });
    FenvoTorLog.e("VideoAd", "requestAds loadAd");
    rewardedAd.loadAd();
  }
  
  /**
   * The name and tag are stored before any check, so revenue reports use this tag even if nothing
   * is shown.
   */
  public static void showRewardedAd(String name, String valueList) {
    FenvoTorLog.e("VideoAd", "doShowAd eventName=" + name + ", revenueValueList=" + valueList);
    eventName = name;
    revenueValueList = valueList;
    if (activity == null)
      return; 
    if (rewardedAd == null)
      return; 
    if (rewardedAd.isReady()) {
      isShowingAd = true;
      isShowRequested = true;
      // Clearing it before showAd keeps a reward from an earlier show from counting for this one.
      isRewarded = false;
      rewardedAd.showAd(activity);
    } 
  }
}
