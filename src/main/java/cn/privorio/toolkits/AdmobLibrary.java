/*
 * Connects a game activity to three ad managers (banner, interstitial and rewarded) and passes
 * their events back to native code, all through static state. initData stores the activity and
 * root layout, and onSdkInited then sets the init flag, hands both to the managers and starts the
 * first interstitial and rewarded loads. Later request, show and lifecycle calls return early
 * until that flag is set, and request calls also skip certain device and OS combinations. Timer
 * helpers run requests on background timer threads, and startWaterfallAdTimer runs the one-time
 * initWaterfallAd after a delay. The callback wrappers refresh banner visibility and call native
 * methods, and onMyPaidEvent turns each paid impression into analytics events and running revenue
 * totals kept in shared preferences.
 */
package cn.privorio.toolkits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.privorio.ad.BannerAd;
import cn.privorio.ad.InterstitialAd;
import cn.privorio.ad.RewardedVideoAd;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.cocos2dx.cpp.AppActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AdmobLibrary {
    /**
     * Entry point for the waterfall timer task; the one-shot guard in initWaterfallAd makes
     * repeated calls harmless.
     */
    static void runInitWaterfallAd() {
        initWaterfallAd();
    }
    /**
     * Nulling the field after cancel is what lets startWaterfallAdTimer create a new timer later.
     * The timer task calls this itself once it has run, and Timer allows cancel from inside its
     * own task.
     */
    public static void cancelWaterfallAdTimer() {
        if (mInitWaterfallAdTimer != null) {
            mInitWaterfallAdTimer.cancel();
            mInitWaterfallAdTimer = null;
        }
    }

    /**
     * Gate read by showNativeAppOpenAds; it is set only through setIsShowAppOpenAds.
     */
    private static boolean mIsShowAppOpenAds   = false;
    private static boolean mOpenPAM            = false;
    /**
     * Set only in onSdkInited and never cleared in this class. Every request, show and lifecycle
     * method that checks it does nothing before SDK init, and the loaded checks return false.
     */
    private static boolean mIsAdmobInitFinish  = false;
    private static boolean mIsPaused           = false;
    private static boolean mOpenCMPSet         = false;
    private static int mFullFailCount          = 0;
    private static int mRewardFailCount        = 0;
    /**
     * Index into the getAdsLTVThreshold rows, 0 to 9. onMyPaidEvent sets it from the default
     * locale's country just before it uses the value.
     */
    private static int mCountryID              = 0;
    private static int mCurAdLevels            = -1;

    private static int mNoNetworkDelayTime     = 5000;

    private static final int MAX_LOAD_BANNER_TRY_TIMES  = 5;
    private static final int MAX_LOAD_FULL_TRY_TIMES    = 0;
    private static final int MAX_LOAD_REWARD_TRY_TIMES  = 0;

    private static final String mBannerAdId = "YOUR_BANNER_AD_UNIT_ID";
    private static final String mFullAdId   = "YOUR_FULL_AD_UNIT_ID";
    private static final String mVideoAdId  = "YOUR_REWARDED_AD_UNIT_ID";

    private static long mFirstLoadAdTime;
    private static String mFirstLoadAdTraceKey = "req_first_water_fall_ad";
    private static long mInitFinishTime;
    private static String mInitFinishTraceKey = "admob_init_finish";

    /**
     * Returns false before init, whatever the rewarded manager reports.
     */
    public static boolean isRewardedAdLoaded() {
        if (!mIsAdmobInitFinish) {
            return false;
        }
        return RewardedVideoAd.isRewardedAdReady();
    }

    public static boolean isRewardedAdShow() {
        return RewardedVideoAd.isShowRequested();
    }

    public static boolean isFullAdShow() {
        return InterstitialAd.isAdShown();
    }

    public static boolean isVideoFullAdLoaded() {
        return false;
    }

    public static boolean getIsScreenOutAds() {
        return mIsScreenOutAds;
    }

    public static int getNoNetworkDelayTime() {
        return mNoNetworkDelayTime;
    }

    private static String TAG = "AdmobLibrary";

    private static boolean mIsInitializeMobileAds    = false;
    private static boolean mAdmobIsInitialize        = false;

    private static AppActivity mAppActivity  = null;
    private static FrameLayout mFrameTarget = null;

    public static void setIsFirstOpenGame(boolean isFirstOpenGame) {

    }

    public static void setIsRemoveAdsNoShowAppOpenAds(boolean isRemoveAdsNoShowAppOpenAds) {

    }

    public static void onUserAge(int ageSave) {

    }

    /**
     * Non-null only while a waterfall run is pending. startWaterfallAdTimer checks for null so
     * that only one run can be scheduled at a time.
     */
    private static Timer mInitWaterfallAdTimer   = null;
    private static int mInitWaterfallAdDelay     = 15000;
    /**
     * One-shot flag: set on the first initWaterfallAd call, so each later call returns at once.
     */
    private static boolean mInitWaterfallFinish  = false;

    /**
     * Must run before onSdkInited, because the managers receive mAppActivity and mFrameTarget from
     * there. The request methods also return early while mAppActivity is still null.
     */
    public static void initData(AppActivity act, FrameLayout rootLayout) {
        mAppActivity = act;
        mFrameTarget = rootLayout;

        initializeMobileAdsId();

        FenvoTorLog.d(TAG, "Hello initData Admob");
        FenvoTorLog.i(TAG, "game start");

        FunctionLibrary.requestCountryCodeByIpWho();
    }

    private static void initWaterfallAd() {
        if(mInitWaterfallFinish) {
            return;
        }
        // The flag is set before the three loads are scheduled, so a second call cannot schedule
        // them twice.
        mInitWaterfallFinish = true;
        // Interstitial first, rewarded 1.5 s later, banner only when BannerAd reports it
        // enabled.
        startFullAdsWithDelay(0, 0);
        startRewardAdsWithDelay(1500, 0);
        if (!BannerAd.isBannerDisabled()) {
            startBannerAdsWithDelay(0, 0);
        }
    }

    public static void openPAM() {
        mOpenPAM = true;
    }
    public static boolean isPrivacySettingsEnabled() {
        return false;
    }

    public static void showPrivacyOptions() {

    }

    private static void initializeMobileAdsId() {

    }

    public static void initializeMobileAdsUIThread() {
        FenvoTorLog.i(TAG, "initializeMobileAdsUIThread");
    }

    private static void initializeMobileAds() {

    }

    /**
     * Ignored before init. Pauses the managers, then runs the app-open checks in
     * showNativeAppOpenAds.
     */
    public static void onPause() {
        if(!mIsAdmobInitFinish) {
            return;
        }
        mIsPaused = true;

        BannerAd.onPause();
        InterstitialAd.onPause();
        RewardedVideoAd.onPause();

        showNativeAppOpenAds();
    }

    /**
     * Ignored before init; clears the paused flag and resumes the three managers in the same order
     * as onPause.
     */
    public static void onResume() {
        if(!mIsAdmobInitFinish) {
            return;
        }
        mIsPaused = false;

        BannerAd.onResume();
        InterstitialAd.onResume();
        RewardedVideoAd.onResume();
    }

    /**
     * Ignored before init. The banner is torn down through destroyBanner, and the other two
     * managers through their onDestroy.
     */
    public static void onDestroy() {
        if(!mIsAdmobInitFinish) {
            return;
        }
        BannerAd.destroyBanner();
        InterstitialAd.onDestroy();
        RewardedVideoAd.onDestroy();
    }

    /**
     * Checks run in order (screen-out flag, app-open flag, an IAP in progress, a rating flow), and
     * each one returns early.
     */
    public static void showNativeAppOpenAds() {
        if(mIsScreenOutAds) {
            return;
        }
        if(!mIsShowAppOpenAds) {
            return;
        }
        if(IAPServiceLibrary.getIsHandleIAP()) {
            return;
        }
        if(FunctionLibrary.getIsDoRate()) {
            return;
        }
    }

    public static void checkAppOpenAdsAvailable() {
        return;
    }

    public static void showAppOpenAds() {
        return;
    }

    public static void showAppOpenAdIfAvailable() {
        return;
    }

    /**
     * The init flag is set before the managers are initialised and loaded, so the gated request
     * and show methods stop returning early from this point. Interstitial (through requestFullAds'
     * device filters) and rewarded start loading right away; the banner waits for requestBannerAds.
     */
    public static void onSdkInited() {
        mIsAdmobInitFinish = true;

        BannerAd.initBanner(mAppActivity, mFrameTarget, mBannerAdId);
        InterstitialAd.initData(mAppActivity, mFullAdId);
        RewardedVideoAd.initData(mAppActivity, mVideoAdId);

        requestFullAds();
        RewardedVideoAd.requestRewardedAds();
    }

    private static boolean isLowMemoryDevice() {
        //the mobile phone memory is at most 512M
        return DeviceLibrary.getTotalMemory() <= LOW_MEMORY_DEVICE_MB;
    }

    /**
     * Lowercases Build.DEVICE and returns true when any list entry contains that string. For
     * example, a device named "core" matches "galaxy core".
     */
    private static boolean isExcludedDevice() {
        String[] excluded = new String[] {
                "galaxy tab4 7.0",
                "galaxy core",
                "galaxy core 2",
                "galaxy grand2",
                "tab 2 a7-30hc",
                "galaxy note 8.0",
                "l90",
                "galaxy note2",
                "galaxy ace4",
                "galaxy tab3v 7.0",
                "chc-u23",
                "galaxy s4 mini",
                "mediapad",
                "galaxy tab3 7.0",
                "l20"
        };

        String device = Build.DEVICE;
        device = device.toLowerCase();

        for (int index = 0, count = excluded.length; index < count; index++) {
            if (excluded[index].contains(device))
                return true;
        }

        return false;
    }

    /**
     * Uses the same containment test as isExcludedDevice. For example, "LE_X2" lowercases to
     * "le_x2", which the entries "le_x2_na" and "le_x2" both contain. The request methods call it
     * only on API level M.
     */
    private static boolean isLe2Phone() {
        String[] excluded = new String[] {
                "le_x2_na",
                "le_s2_ww",
                "le_zl1",
                "le_zl0",
                "le_x2"
        };

        String device = Build.DEVICE;
        device = device.toLowerCase();

        for (int index = 0, count = excluded.length; index < count; index++) {
            if (excluded[index].contains(device))
                return true;
        }

        return false;
    }

    /**
     * Exact, case-insensitive match against six device names; any exception yields false. The
     * request methods call it only on O_MR1.
     */
    private static boolean isNewExcludedDevice() {
        boolean excluded = false;
        try {
            String device = Build.DEVICE;
            device = device.toLowerCase();
            // Logs the device at error level on every call, which means on every banner or
            // interstitial request on O_MR1.
            FenvoTorLog.e(TAG, "Hello Banner and Full" + device);

            if (device.equalsIgnoreCase("1816") || device.equalsIgnoreCase("1820")
                    || device.equalsIgnoreCase("1812") || device.equalsIgnoreCase("1801")
                    || device.equalsIgnoreCase("1724") || device.equalsIgnoreCase("ZB500KL")) {
                excluded = true;
            }
        }
        catch (Exception e) {
        }
        return excluded;
    }


    /**
     * Some names are excluded only on one API level: the spes, spesn and selene names on TIRAMISU
     * and the ginkgo names on R. The "vivo 1606" and "1606" names are excluded on every version.
     * Any exception yields false.
     */
    private static boolean isNewExcludedDevice2() {
        try
        {
            String device = Build.DEVICE;
            device = device.toLowerCase();
            FenvoTorLog.e(TAG, "isNewExcludedDevice2 device=" + device);
            if (device.equalsIgnoreCase("spes") || device.equalsIgnoreCase("redmi spes")) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    return true;
                }
            }
            if (device.equalsIgnoreCase("ginkgo") || device.equalsIgnoreCase("xiaomi ginkgo")) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    return true;
                }
            }
            if (device.equalsIgnoreCase("vivo 1606") || device.equalsIgnoreCase("1606")) {
                return true;
            }
            if (device.equalsIgnoreCase("spesn") || device.equalsIgnoreCase("redmi spesn")) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    return true;
                }
            }
            if (device.equalsIgnoreCase("selene") || device.equalsIgnoreCase("redmi selene")) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    return true;
                }
            }
        }
        catch (Exception e) { }
        return false;
    }

    /**
     * Memory threshold for isLowMemoryDevice, compared with the value from
     * DeviceLibrary.getTotalMemory.
     */
    private static final int LOW_MEMORY_DEVICE_MB     = 512;

    /**
     * Each call creates a new Timer with its own thread, and the task runs on that thread, not the
     * UI thread, then cancels the timer so the thread ends. retryCount is not used.
     */
    public static void startFullAdsWithDelay(int timeDelay, int retryCount) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestFullAds();
                timer.cancel();
            }
        }, timeDelay);
    }

    /**
     * Follows the same one-timer-per-call pattern as startFullAdsWithDelay. The request passes
     * through requestRewardedAds' init gate, so a call that fires before init does nothing and is
     * not retried.
     */
    public static void startRewardAdsWithDelay(int timeDelay, int retryCount) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestRewardedAds();
                timer.cancel();
            }
        }, timeDelay);
    }

    /**
     * Follows the same pattern; the banner request is still subject to requestBannerAds' activity,
     * init and device checks.
     */
    public static void startBannerAdsWithDelay(int timeDelay, int retryCount) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestBannerAds();
                timer.cancel();
            }
        }, timeDelay);
    }

    /**
     * While a run is pending, later calls are ignored. The task runs initWaterfallAd and then
     * cancels and clears the timer. Because initWaterfallAd is one-shot, timers started after the
     * first run only call it to no effect.
     */
    public static void startWaterfallAdTimer(int timeDelay) {
        if(null == mInitWaterfallAdTimer) {
            mInitWaterfallAdTimer = new Timer();
            mInitWaterfallAdTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runInitWaterfallAd();
                    cancelWaterfallAdTimer();
                }
            }, timeDelay);
        }
    }

    /**
     * This getter and the banner setters below pass straight to BannerAd with no init check.
     */
    public static float getBannerHeight() {
        return BannerAd.getAdViewHeight();
    }

    public static boolean getBannerIsTop() {
        return BannerAd.isTop();
    }

    public static void setBannerIsTop(boolean isTop) {
        BannerAd.setIsTop(isTop);
    }

    public static void setHorizontalAlignment(int horizontalAlignment) {
        BannerAd.setHorizontalAlignment(horizontalAlignment);
    }

    public static void setBannerVisible(boolean isVisible) {
        BannerAd.setVisible(isVisible);
    }

    private static void updateLayout(FrameLayout.LayoutParams params) {
        BannerAd.applyLayoutParams(params);
    }

    /**
     * Checks run in order: activity present, init done, Le2 names on M, the six names on O_MR1,
     * then isNewExcludedDevice2. For example, device "1816" on API 27 returns here without a
     * request, and nothing retries it.
     */
    public static void requestBannerAds() {
        if(mAppActivity == null) {
            return;
        }
        if(!mIsAdmobInitFinish) {
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (isLe2Phone()) {
                return;
            }
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            if (isNewExcludedDevice()) {
                return;
            }
        }
        if (isNewExcludedDevice2()) {
            return;
        }
        BannerAd.requestBanner();
    }

    /**
     * Before init the call is ignored; the placement is passed to the interstitial manager
     * unchanged.
     */
    public static void doShowFullAd(String placement) {
        if(!mIsAdmobInitFinish) {
            return;
        }
        InterstitialAd.showInterstitial(placement);
    }

    public static void showVideoFullAds(String placement) {

    }

    public static void requestFullAds() {
        requestFullAds(false);
    }

    /**
     * Uses the same filter chain as requestBannerAds. The log line comes before the checks, so it
     * appears even when the request is skipped.
     */
    public static void requestFullAds(boolean withDelay) {
        FenvoTorLog.i(TAG, "WaterfallAd admob requestFullAds");
        if(mAppActivity == null) {
            return;
        }
        if(!mIsAdmobInitFinish) {
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (isLe2Phone()) {
                return;
            }
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            if (isNewExcludedDevice()) {
                return;
            }
        }
        if (isNewExcludedDevice2()) {
            return;
        }
        InterstitialAd.requestAds();
    }

    public static void requestVideoFullAds() {
        
    }

    /**
     * Native ad show and hide events only refresh banner visibility; neither is forwarded to
     * native code.
     */
    public static void onBeforeNativeAdHideCallback() {
        BannerAd.updateBannerVisible();
    }

    public static void onNativeAdShowCallback() {
        BannerAd.updateBannerVisible();
    }


    /**
     * Banner visibility is refreshed before the native close handler runs.
     */
    public static void onNativeAppOpenAdsCloseCallback() {
        BannerAd.updateBannerVisible();
        onNativeAppOpenAdsClose();
    }

    public static void onAppOpenAdsCompletedCallback() {

    }

    public static void onBannerShowCallback() {
        onBannerShow();
    }

    private static boolean mIsDisplayNativeAd    = false;
    /**
     * When true, showNativeAppOpenAds returns immediately; getIsScreenOutAds exposes it.
     */
    private static boolean mIsScreenOutAds       = false;

    public static void setIsScreenOutAds(boolean isScreenOutAds) {
        mIsScreenOutAds = isScreenOutAds;
    }

    public static boolean isDisplayNativeAd() {
        return mIsDisplayNativeAd;
    }

    public static void setIsDisplayNativeAd(boolean isDisplayNativeAd) {
        mIsDisplayNativeAd = isDisplayNativeAd;
    }

    public static void setIsShowAppOpenAds(boolean isShowAppOpenAds) {
        FenvoTorLog.e(TAG, "WaterfallAdOpen setIsShowAppOpenAds isShowAppOpenAds=" + isShowAppOpenAds);
        mIsShowAppOpenAds = isShowAppOpenAds;
    }

    /**
     * Unlike isBannerAdLoaded below, this has no init check and asks BannerAd directly.
     */
    public static boolean getIsBannerLoaded() {
        return BannerAd.isBannerLoaded();
    }

    public static boolean isBannerAdLoaded() {
        if(!mIsAdmobInitFinish) {
            return false;
        }
        return BannerAd.isBannerLoaded();
    }

    public static boolean isFullAdLoaded() {
        if(!mIsAdmobInitFinish) {
            return false;
        }
        return InterstitialAd.isInterstitialReady();
    }

    public static boolean isAppOpenAdAvailable(int isCount) {
        return false;
    }

    /**
     * These wrappers take manager events to native code. The ones that follow a full-screen ad
     * closing (rewarded viewed or canceled, interstitial closed) refresh banner visibility first.
     */
    public static void onFullAdsLoadedCallback() {
        onFullAdsLoaded();
    }

    public static void onRewardedAdViewedCallback() {
        BannerAd.updateBannerVisible();
        onRewardedAdViewed();
    }

    public static void onRewardedAdCanceledCallback() {
        BannerAd.updateBannerVisible();
        onRewardedAdCanceled();
    }

    public static void onRewardedAdLoadedFinishCallback() {
        onRewardedAdLoadedFinish();
    }

    public static void onInterstitialClosedCallback() {
        BannerAd.updateBannerVisible();
        onInterstitialClosed();
    }

    public static void onInterstitialClickClosedCallback() {
        onInterstitialClickClosed();
    }

    /**
     * Before init the call is ignored; placement and showKey pass to the rewarded manager
     * unchanged.
     */
    public static void showRewardedAd(String placement, String showKey) {
        if(!mIsAdmobInitFinish) {
            return;
        }
        RewardedVideoAd.showRewardedAd(placement, showKey);
    }

    /**
     * Logs before the init check, so the log line appears even when nothing is requested.
     */
    public static void requestRewardedAds() {
        FenvoTorLog.i(TAG, "WaterfallAd admob requestRewardedAds");
        if(!mIsAdmobInitFinish) {
            return;
        }
        RewardedVideoAd.requestRewardedAds();
    }

    /**
     * Any label other than INTER, BANNER or REWARDED leaves format empty. In that case no
     * impression event is sent, but the revenue event still goes out and the running totals still
     * change.
     */
    public static void onMyPaidEvent(MaxAd ad, String revenueValues) {
        MaxAdFormat adFormat = ad.getFormat();
        String format = "";
        if (adFormat.getLabel().equals("INTER")) {
            format = "full";
        }
        if (adFormat.getLabel().equals("BANNER")) {
            format = "banner";
        }
        if (adFormat.getLabel().equals("REWARDED")) {
            format = "reward";
        }
        double revenue = ad.getRevenue();
        try {
            Bundle impressionBundle = new Bundle();
            // The impression event carries only the revenue, under "adValueInD".
            impressionBundle.putDouble("adValueInD", revenue);
            String impressionEvent = "";
            if (format.equals("full")) {
                impressionEvent = "full_ad_impression";
            }
            if (format.equals("banner")) {
                impressionEvent = "banner_ad_impression";
            }
            if (format.equals("reward")) {
                impressionEvent = "reward_ad_impression";
            }
            if (!impressionEvent.equals("")) {
                FirebaseAnalyticsLibrary.trackBundleEvent(impressionEvent, impressionBundle);
            }

            // The country comes from the device's default locale, not from the ad. US to CA map to
            // 1 to 9 in the order tested, and any other country maps to 0; for example, "JP" gives
            // 6.
            String country = Locale.getDefault().getCountry();
            FenvoTorLog.e(TAG, "Hello OnPaidEvent country:" + country);
            if (country != null) {
                mCountryID = 0;
                if (country.equals("US")) {
                    mCountryID = 1;
                } else if (country.equals("TW")) {
                    mCountryID = 2;
                } else if (country.equals("FR")) {
                    mCountryID = 3;
                } else if (country.equals("DE")) {
                    mCountryID = 4;
                } else if (country.equals("IT")) {
                    mCountryID = 5;
                } else if (country.equals("JP")) {
                    mCountryID = 6;
                } else if (country.equals("KR")) {
                    mCountryID = 7;
                } else if (country.equals("GB")) {
                    mCountryID = 8;
                } else if (country.equals("CA")) {
                    mCountryID = 9;
                }
                // Returning here also skips the revenue event and the second running total below.
                if (mAppActivity == null) {
                    return;
                }
                double paidValue = ad.getRevenue();
                FenvoTorLog.e(TAG, "Hello OnPaidEvent value:" + paidValue);
                SharedPreferences tcpaPrefs = mAppActivity.getSharedPreferences("TaichitCPAOnedayAdRevenueCache", Context.MODE_PRIVATE);
                SharedPreferences.Editor tcpaEditor = tcpaPrefs.edit();
                // Adds this impression to the stored total and commits it synchronously. For
                // example, 0.05 + 0.012 stores 0.062, and the old and new values go to
                // logTaichiTcpaFirebaseAdRevenueEvent. The sum is kept as a float.
                float savedValue = tcpaPrefs.getFloat("TaichitCPAOnedayAdRevenueCache", 0.0F);
                float nowValue = (float) (savedValue + paidValue);
                tcpaEditor.putFloat("TaichitCPAOnedayAdRevenueCache", nowValue);
                tcpaEditor.commit();
                logTaichiTcpaFirebaseAdRevenueEvent(savedValue, nowValue);
            }

            // A second preference file holds a partial sum that resets each time it reaches 0.01.
            SharedPreferences troasPrefs = mAppActivity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor troasEditor = troasPrefs.edit();
            Bundle paidParams = new Bundle();
            double paidRevenue = ad.getRevenue();
            paidParams.putString("precisionType", ad.getRevenuePrecision());
            FenvoTorLog.e(TAG, "Hello OnPaidEvent source:" + ad.getNetworkName());
            FenvoTorLog.e(TAG, "Hello OnPaidEvent format:" + format);
            // The values are split on ";" and paired with the keys scene and action, and later
            // values get param1, param2 and so on. Empty values are skipped but still use up their
            // position. For example, "lobby;;x;y" gives scene=lobby, param1=x, param2=y.
            // String.split drops trailing empty values.
            if (revenueValues != null) {
                String[] keys = "scene;action".split(";");
                String[] values = revenueValues.split(";");
                int extraIndex = 1;
                for (int index = 0; index < values.length; index++) {
                    if (!values[index].equals("")) {
                        String key;
                        if (index < keys.length) {
                            key = keys[index];
                        } else {
                            // values beyond the known keys get numbered names
                            key = "param" + extraIndex;
                            extraIndex++;
                        }
                        paidParams.putString(key, values[index]);
                    }
                }
            }
            FenvoTorLog.i(TAG, "Hello OnPaidEvent revenueKeyList=scene;action, revenueValueList=" + revenueValues);
            FenvoTorLog.e(TAG, "Hello OnPaidEvent PaidParams=" + paidParams);
            FirebaseAnalyticsLibrary.trackBundleEvent("Ad_Impression_Revenue", paidParams);

            // If the stored partial sum plus this revenue reaches 0.01, a parameterless event
            // fires and the store resets to zero, dropping any excess. For example, 0.007 + 0.004
            // = 0.011 fires and stores 0. Otherwise the new sum is stored.
            float total = (float) (troasPrefs.getFloat("TaichiTroasCache", 0.0F) + paidRevenue);
            if (total >= 0.01) {
                FirebaseAnalyticsLibrary.trackBundleEvent("Total_Ads_Revenue_001", new Bundle());
                troasEditor.putFloat("TaichiTroasCache", 0.0F);
            } else {
                troasEditor.putFloat("TaichiTroasCache", total);
            }
            troasEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            FenvoTorLog.e(TAG, "onMyPaidEvent error, e=" + e.getMessage());
        }
    }

    /**
     * Row 0 is for countries outside the list, and rows 1 to 9 follow the country order in
     * onMyPaidEvent. Each row holds five ascending values. An index outside 0 to 9 would throw,
     * and onMyPaidEvent only assigns values in that range.
     */
    private static double[] getAdsLTVThreshold(int index) {
        double[][] ltvThresholds = new double[][]{
                {0.02, 0.03, 0.05, 0.08, 0.15},     //其他
                {0.102, 0.144, 0.207, 0.311, 0.54},  //US
                {0.058, 0.121, 0.135, 0.177, 0.29},  //TW
                {0.030, 0.039, 0.060, 0.075, 0.113}, //FR
                {0.015, 0.031, 0.052, 0.077, 0.170}, //DE
                {0.015, 0.021, 0.044, 0.055, 0.086}, //IT
                {0.072, 0.117, 0.145, 0.2275,0.358}, //JP
                {0.041, 0.055, 0.092, 0.129, 0.268}, //KR
                {0.045, 0.071, 0.103, 0.164, 0.298}, //GB
                {0.078, 0.101, 0.163, 0.233, 0.506}, //CA
        };

        return ltvThresholds[index];
    }

    private static void logTaichiTcpaFirebaseAdRevenueEvent(float savedValue, float nowValue) {
        double[] thresholds = getAdsLTVThreshold(mCountryID);
        String country = Locale.getDefault().getCountry();
        if (country != null) {
            if (!country.equals("")) {
            }
        }
        for (int i = 0, count = thresholds.length; i < count; i++) {
            if (!(nowValue > thresholds[i])) {
                break;
            }
        }
    }

    public static void requestAppOpenAds() {

    }
    /**
     * Native methods implemented through JNI. Each one is reached from exactly one of the Callback
     * wrappers above.
     */
    public static native void onRewardedAdCanceled();
    public static native void onRewardedAdViewed();
    public static native void onInterstitialClickClosed();
    public static native void onInterstitialClosed();
    public static native void onFullAdsLoaded();
    public static native void onNativeAppOpenAdsClose();
    public static native void onRewardedAdLoadedFinish();
    public static native void onBannerShow();
}
