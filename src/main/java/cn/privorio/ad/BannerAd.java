/*
 * Keeps one AppLovin MAX banner view and its state in static fields, using the activity and
 * container given to initBanner. requestBanner starts a build only when no load is running and
 * none has succeeded; createAndLoadBanner then builds the view on the UI thread and adds it
 * hidden. Its listener, on success, marks the banner loaded, applies visibility and tells the game
 * on the GL thread. Whether it shows depends on canShow, visibleRequested and whether an
 * interstitial or rewarded ad is up. shouldShowBanner combines these, and updateBannerVisible
 * applies the result together with auto-refresh. Position lives in one shared LayoutParams whose
 * gravity updateGravity recomputes from isTop and the horizontal alignment.
 */
package cn.privorio.ad;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.privorio.toolkits.AdmobLibrary;
import cn.privorio.toolkits.FenvoTorLog;
import cn.privorio.toolkits.FirebaseAnalyticsLibrary;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cocos2dx.cpp.AppActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BannerAd {
  /**
   * Set only by initBanner; while it is null, requestBanner, createAndLoadBanner and
   * updateBannerVisible return at once, so initBanner must come first.
   */
  private static AppActivity activity;
  
  /**
   * Parent that each built view is added to and removed from; it is used without a null check
   * whenever a view exists.
   */
  private static FrameLayout adContainer;
  
  /**
   * The single live banner: each build replaces it, and destroyBanner sets it to null.
   */
  private static MaxAdView adView;
  
  /**
   * Pixel height taken from the view when a load succeeds.
   */
  private static float adHeight;
  
  private static String adUnitId = "";
  
  /**
   * The same object is handed to every view built, so updateGravity only has to change it and
   * reapply it.
   */
  private static FrameLayout.LayoutParams layoutParams;
  
  /**
   * Stays true from a successful load until destroyBanner, so requestBanner starts no new build
   * while a banner exists; fresh ads come from the view's auto-refresh instead.
   */
  private static boolean loaded = false;
  
  /**
   * True from the moment a build is posted until the load succeeds or fails.
   */
  private static boolean loading = false;
  
  /**
   * hideBanner and showBanner flip this; because it starts true, only visibleRequested holds the
   * banner back at first.
   */
  private static boolean canShow = true;
  
  /**
   * Set by a banner click and cleared one second after showBanner runs.
   */
  private static boolean isClickAdAndJump = false;
  
  /**
   * Starts false, so a loaded banner stays GONE until setVisible(true) is called.
   */
  private static boolean visibleRequested = false;
  
  /**
   * Label passed along with each revenue report from this banner.
   */
  private static String revenueTag = "";
  
  /**
   * False places the banner at the bottom of the container.
   */
  private static boolean isTop = false;
  
  private static int horizontalAlignment = Gravity.CENTER_HORIZONTAL;
  
  static MaxAdView getAdView() {
    return adView;
  }
  
  static String getAdUnitId() {
    return adUnitId;
  }
  
  static AppActivity getActivity() {
    return activity;
  }
  
  static FrameLayout.LayoutParams getLayoutParams() {
    return layoutParams;
  }
  
  static FrameLayout getContainer() {
    return adContainer;
  }
  
  static String getRevenueTag() {
    return revenueTag;
  }
  
  static void setAdView(MaxAdView view) {
    adView = view;
  }
  
  static void setAdHeight(float height) {
    adHeight = height;
  }
  
  static void setClickAdAndJump(boolean clicked) {
    isClickAdAndJump = clicked;
  }
  
  static void setLoaded(boolean value) {
    loaded = value;
  }
  
  static void setLoading(boolean value) {
    loading = value;
  }
  
  static void ensureLayoutParams() {
    createLayoutParams();
  }
  
  /**
   * Returns 0 when no view exists; otherwise the view's current height in pixels.
   */
  public static float getAdViewHeight() {
    MaxAdView maxAdView = adView;
    if (maxAdView != null)
      return maxAdView.getHeight(); 
    return 0.0F;
  }
  
  public static boolean isBannerDisabled() {
    return false;
  }
  
  public static boolean isBannerLoaded() {
    return loaded;
  }
  
  public static void onBannerHeightChanged(int height) {}
  
  public static void onBannerStateChanged(boolean ready) {}
  
  /**
   * Builds the view on the UI thread and adds it hidden (GONE), so it stays hidden until
   * onAdLoaded lets updateBannerVisible decide. loading is set before the build is posted so
   * requestBanner starts no second load meanwhile; a view whose load failed goes first.
   */
  private static void createAndLoadBanner() {
    // With no activity there is no UI thread to build on, and loading stays false.
    if (activity == null)
      return; 
    setLoading(true);
    activity.runOnUiThread(new Runnable() {
          public void run() {
            try {
              FenvoTorLog.e("BannerAd", "impRequestBannerAd!!");
              if (BannerAd.getAdView() != null) {
                BannerAd.getAdView().destroy();
                BannerAd.getContainer().removeView(BannerAd.getAdView());
              } 
              // The first build creates the params, as does the first build after destroyBanner
              // cleared them; every other build reuses them.
              BannerAd.ensureLayoutParams();
              BannerAd.setAdView(new MaxAdView(BannerAd.getAdUnitId()));
              BannerAd.getAdView().setLayoutParams(BannerAd.getLayoutParams());
              BannerAd.getContainer().addView(BannerAd.getAdView());
              BannerAd.getAdView().setVisibility(View.GONE);
              FirebaseAnalyticsLibrary.trackEvent("Ad_Banner_Request");
              BannerAd.getAdView().setListener(new MaxAdViewAdListener() {
                    public void onAdClicked(MaxAd ad) {
                      FenvoTorLog.i("BannerAd", "normal banner onAdClicked");
                      // The flag set here is cleared by the timer that showBanner starts.
                      BannerAd.setClickAdAndJump(true);
                    }
                    
                    public void onAdCollapsed(MaxAd ad) {
                      FenvoTorLog.e("BannerAd", "onAdCollapsed");
                    }
                    
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                      FenvoTorLog.e("BannerAd", "onAdDisplayFailed error=" + error.getMessage());
                    }
                    
                    public void onAdDisplayed(MaxAd ad) {
                      FenvoTorLog.e("BannerAd", "onAdDisplayed");
                    }
                    
                    public void onAdExpanded(MaxAd ad) {
                      FenvoTorLog.e("BannerAd", "onAdExpanded");
                    }
                    
                    public void onAdHidden(MaxAd ad) {
                      FenvoTorLog.e("BannerAd", "onAdHidden");
                    }
                    
                    // Only loading clears here, so a later requestBanner builds a new view in place
                    // of this one.
                    public void onAdLoadFailed(String adUnit, MaxError error) {
                      FenvoTorLog.e("BannerAd", "onAdLoadFailed error=" + error.getMessage());
                      BannerAd.setLoading(false);
                    }
                    
                    public void onAdLoaded(MaxAd ad) {
                      FenvoTorLog.e("BannerAd", "onAdLoaded");
                      BannerAd.setLoading(false);
                      BannerAd.setLoaded(true);
                      // Applies the current shouldShowBanner result; if it is false, the loaded
                      // banner stays GONE with auto-refresh stopped until a flag changes.
                      BannerAd.updateBannerVisible();
                      FirebaseAnalyticsLibrary.trackEvent("Ad_Banner_Request_Success");
                      BannerAd.setAdHeight(BannerAd.getAdView().getHeight());
                      if (BannerAd.getActivity() != null)
                        BannerAd.getActivity().runOnGLThread(new Runnable() {
                              public void run() {
                                AdmobLibrary.onBannerShowCallback();
                              }
                            }); 
                    }
                  });
              BannerAd.getAdView().setRevenueListener(new MaxAdRevenueListener() {
                    public void onAdRevenuePaid(MaxAd ad) {
                      AdmobLibrary.onMyPaidEvent(ad, BannerAd.getRevenueTag());
                    }
                  });
              // loadAd runs only after both listeners are attached, so no load or revenue callback
              // can arrive before they exist.
              BannerAd.getAdView().loadAd();
            } catch (Exception exception) {
              exception.printStackTrace();
              FenvoTorLog.e("BannerAd", "impRequestBannerAd exception=" + exception.getMessage());
            } 
          }
        });
  }
  
  /**
   * Built once and reused until destroyBanner clears it. Height is 50 dp on phones and 90 on
   * tablets, so at density 2.0 it is 100 or 180 px. The width is MATCH_PARENT, and the gravity is
   * TOP or BOTTOM with the horizontal alignment (CENTER_HORIZONTAL unless set).
   */
  private static void createLayoutParams() {
    if (layoutParams != null)
      return; 
    int heightDp = 50;
    if (AppLovinSdkUtils.isTablet(activity))
      heightDp = 90; 
    int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
    updateGravity();
  }
  
  public static boolean isTop() {
    return isTop;
  }
  
  /**
   * With no params yet, updateGravity returns and the value waits until createLayoutParams calls
   * it.
   */
  public static void setIsTop(boolean top) {
    isTop = top;
    updateGravity();
  }
  
  /**
   * An android.view.Gravity horizontal value: 3 LEFT, 1 CENTER_HORIZONTAL, 5 RIGHT.
   */
  public static void setHorizontalAlignment(int alignment) {
    horizontalAlignment = alignment;
    updateGravity();
  }
  
  /**
   * A banner already built moves on the UI thread.
   */
  private static void updateGravity() {
    if (layoutParams == null)
      return; 
    // Example: top with CENTER_HORIZONTAL gives TOP|CENTER_HORIZONTAL = 48|1 = 49; bottom with
    // RIGHT gives 80|5 = 85.
    layoutParams.gravity = (isTop ? Gravity.TOP : Gravity.BOTTOM) | horizontalAlignment;
    if (activity == null || adView == null)
      return; 
    // The params are set again on the UI thread so the view re-lays itself; changing the shared
    // object alone would not trigger a new layout.
    activity.runOnUiThread(new Runnable() {
          public void run() {
            BannerAd.getAdView().setLayoutParams(BannerAd.getLayoutParams());
          }
        });
  }
  
  /**
   * Only stores references; nothing loads until requestBanner is called.
   */
  public static void initBanner(AppActivity appActivity, FrameLayout container, String unitId) {
    activity = appActivity;
    adContainer = container;
    adUnitId = unitId;
  }
  
  /**
   * Reads flags that the other ad classes set when a show starts and clear when it closes or fails
   * to display.
   */
  private static boolean isOtherAdShowing() {
    return (InterstitialAd.isAdShown() || RewardedVideoAd.isShowRequested());
  }
  
  /**
   * A fresh Timer per call. The flag clears one second later on the timer's own thread, which then
   * ends.
   */
  private static void scheduleClickReset() {
    FenvoTorLog.i("BannerAd", "delayResetIsClickAdAndJump");
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
          public void run() {
            BannerAd.setClickAdAndJump(false);
            timer.cancel();
          }
        },  1000L);
  }
  
  /**
   * Example: canShow and visibleRequested both true while a rewarded show is requested gives
   * false, so the banner hides.
   */
  public static boolean shouldShowBanner() {
    return (canShow && visibleRequested && !isOtherAdShowing());
  }
  
  public static void updateBannerVisible() {
    FenvoTorLog.i("BannerAd", "updateBannerVisible");
    if (activity == null)
      return; 
    if (adView == null)
      return; 
    // The decision is read inside the posted runnable, so it uses the flags as they stand when the
    // UI thread runs it.
    activity.runOnUiThread(new Runnable() {
          public void run() {
            boolean show = BannerAd.shouldShowBanner();
            // GONE rather than INVISIBLE, so the hidden banner takes no layout space.
            BannerAd.getAdView().setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
              // Refresh runs only while the banner is visible, so a hidden banner fetches no new
              // ads.
              BannerAd.getAdView().startAutoRefresh();
              return;
            } 
            BannerAd.getAdView().stopAutoRefresh();
          }
        });
  }
  
  /**
   * The view leaves its container and the state clears, so the next requestBanner builds a new
   * one. Clearing layoutParams makes that build recompute its height for the current device.
   */
  public static void destroyBanner() {
    // Unlike the build, this runs on the caller's thread and touches the view there directly.
    MaxAdView maxAdView = adView;
    if (maxAdView != null) {
      maxAdView.destroy(); 
      adContainer.removeView(maxAdView);
    } 
    adView = null;
    loaded = false;
    loading = false;
    if (layoutParams != null)
      layoutParams = null; 
  }
  
  /**
   * Auto-refresh stops while the app is paused; onResume lets updateBannerVisible start it again.
   */
  public static void onPause() {
    if (adView != null)
      adView.stopAutoRefresh(); 
  }
  
  public static void onResume() {
    updateBannerVisible();
  }
  
  /**
   * Only clears canShow; the loaded view is kept, and updateBannerVisible hides it and stops
   * refresh.
   */
  public static void hideBanner() {
    setCanShow(false);
  }
  
  /**
   * Each call also starts a one-second timer that clears the click flag.
   */
  public static void showBanner() {
    setCanShow(true);
    scheduleClickReset();
  }
  
  public static void requestBanner() {
    if (activity == null)
      return; 
    // loading blocks while a build is posted or a load is in flight; loaded blocks after a success
    // until destroyBanner.
    if (loading)
      return; 
    if (loaded)
      return; 
    FenvoTorLog.e("BannerAd", "requestBannerAds");
    createAndLoadBanner();
  }
  
  public static void setCanShow(boolean show) {
    FenvoTorLog.i("BannerAd", "setBannerCanShow b=" + show);
    canShow = show;
    updateBannerVisible();
  }
  
  public static void setVisible(boolean visible) {
    visibleRequested = visible;
    // The flag is stored even without an activity, so the onAdLoaded of a later build applies it.
    if (activity == null)
      return; 
    updateBannerVisible();
  }
  
  public static void applyLayoutParams(FrameLayout.LayoutParams params) {}
}
