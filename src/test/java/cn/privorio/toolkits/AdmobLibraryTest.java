/*
 * Robolectric tests that drive AdmobLibrary through Host command strings and then check three
 * things in order: the native callbacks recorded in Natives.calls, the analytics lines in
 * FirebaseAnalytics.events, and the views and SharedPreferences of the activity held in Host.app.
 * Before each test, start() brings the host up and empties both static recorders, and after it
 * end() destroys the activity. Each case taps to close any ad it opens. The tests cover show-once
 * behaviour, reward versus cancel, banner placement, concurrent requests, a recreated activity,
 * revenue caches, excluded devices and retry delays.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.cocos2dx.cpp.AppActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import host.Host;
import host.Natives;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The ads as the C++ side drives them, after the app's start; a sandbox of its own (fresh statics). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.privorio.ad")
public class AdmobLibraryTest {

    /**
     * The callback expected after each interstitial load, including the reload that follows a
     * close.
     */
    private static final String LOADED = "native AdmobLibrary.onFullAdsLoaded()";
    private static final String REWARD_LOADED = "native AdmobLibrary.onRewardedAdLoadedFinish()";

    @Before
    public void start() {
        Host.start();
        // Cleared after Host.start, so callbacks and events raised during startup never count
        // toward a test's assertions.
        Natives.calls.clear();
        FirebaseAnalytics.events.clear();
    }

    /** The activity ends, so the next test's ads start afresh. */
    @After
    public void end() throws Exception {
        Host.exec("destroy");
    }

    private static List<String> events(String prefix) {
        // Matches on "analytics " plus the prefix. A prefix ending in a space or "{", such as
        // "AD_INTER ", therefore excludes longer event names that merely start the same way.
        return FirebaseAnalytics.events.stream().filter(e -> e.startsWith("analytics " + prefix)).collect(Collectors.toList());
    }

    /** The banner views in the app's frame. */
    private static long banners() {
        // The content view's first child is the app's frame; banners are counted among that
        // frame's direct children.
        ViewGroup frame = (ViewGroup) ((ViewGroup) Host.app.get().findViewById(android.R.id.content)).getChildAt(0);
        return IntStream.range(0, frame.getChildCount()).filter(i -> frame.getChildAt(i) instanceof MaxAdView).count();
    }

    @Test
    public void interstitialShowsOnceLoadedAndReloadsWhenClosed() throws Exception {
        Host.exec("AdmobLibrary.requestFullAds");
        assertEquals(true, Host.call("AdmobLibrary.isFullAdLoaded"));
        // Showing twice with the ad already open still yields a single AD_INTER event, as asserted
        // below.
        Host.exec("AdmobLibrary.doShowFullAd menu;open");
        Host.exec("AdmobLibrary.doShowFullAd menu;open");
        assertEquals(1, events("AD_INTER ").size());
        Host.exec("tap 100 100");
        // Closing comes first, then the reload's loaded callback; there are no other native calls.
        assertEquals(List.of("native AdmobLibrary.onInterstitialClosed()", LOADED), Natives.calls);
        // the host's device has 4 GiB: more than the 2048 MB that count as low
        assertEquals(List.of("analytics AD_LOADED {LOW_MEM=false, TYPE=INTER}"), events("AD_LOADED"));
    }

    @Test
    public void rewardedIsViewedOnlyWhenItRewardedBeforeClosing() throws Exception {
        Host.exec("AdmobLibrary.requestRewardedAds");
        assertEquals(true, Host.call("AdmobLibrary.isRewardedAdLoaded"));
        Host.exec("AdmobLibrary.showRewardedAd shop lvl3;win");
        // Waiting 5 s before the tap lets the first ad reward before it is closed; the second show
        // is closed at once, so it reports cancelled instead of viewed.
        Host.exec("wait 5000");
        Host.exec("tap 100 100");
        Host.exec("AdmobLibrary.showRewardedAd shop lvl3;win");
        Host.exec("tap 100 100");
        String loaded = "native AdmobLibrary.onRewardedAdLoadedFinish()";
        assertEquals(List.of("native AdmobLibrary.onRewardedAdViewed()", loaded,
                "native AdmobLibrary.onRewardedAdCanceled()", loaded), Natives.calls);
    }

    @Test
    public void bannerShowsAtTheBottomOrTopAndHides() throws Exception {
        Host.exec("AdmobLibrary.setBannerVisible true");
        Host.exec("AdmobLibrary.requestBannerAds");
        assertEquals(List.of("native AdmobLibrary.onBannerShow()"), Natives.calls);
        // The banner is the frame's second child; it should sit flush with the frame's bottom
        // until setBannerIsTop moves its top to 0.
        ViewGroup frame = (ViewGroup) ((ViewGroup) Host.app.get().findViewById(android.R.id.content)).getChildAt(0);
        View banner = frame.getChildAt(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(frame.getHeight(), banner.getBottom());
        assertTrue((float) Host.call("AdmobLibrary.getBannerHeight") > 0);
        Host.exec("AdmobLibrary.setBannerIsTop true");
        assertEquals(0, banner.getTop());
        Host.exec("AdmobLibrary.setBannerVisible false");
        // GONE, not INVISIBLE, so the hidden banner takes no space in the frame.
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Two requests at once build one banner, and a request after a failed load replaces its view. */
    @Test
    public void bannerRequestsBuildOneViewAtATime() throws Exception {
        ConnectivityManager connectivity = Host.app.get().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, this first request fails; the network is restored before the two
        // back-to-back calls.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.exec("AdmobLibrary.requestBannerAds");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Host.call("AdmobLibrary.requestBannerAds");
        Host.call("AdmobLibrary.requestBannerAds");
        Host.settle();
        assertEquals(2, events("Ad_Banner_Request {").size());
        // Whatever the number of requests, the frame must hold exactly one MaxAdView, and only one
        // show callback fires.
        assertEquals(1, banners());
        assertEquals(List.of("native AdmobLibrary.onBannerShow()"), Natives.calls);
    }

    /** The activity destroyed and a new one started: its banner, interstitial and rewarded load, call back and reload. */
    @Test
    public void recreatedActivityGetsItsOwnAds() throws Exception {
        Host.exec("AdmobLibrary.setBannerVisible true");
        Host.exec("AdmobLibrary.requestBannerAds");
        Host.exec("destroy");
        // Cleared so the expected list below holds only the new activity's callbacks.
        Natives.calls.clear();
        // setup() takes the new activity through create, start and resume, and Host.app now points
        // at it.
        Host.app = Robolectric.buildActivity(AppActivity.class).setup();
        Host.exec("AdmobLibrary.requestBannerAds");
        assertEquals(1, banners());
        Host.exec("AdmobLibrary.doShowFullAd a;b");
        Host.exec("tap 100 100");
        Host.exec("AdmobLibrary.showRewardedAd shop a;b");
        Host.exec("tap 100 100");
        // The interstitial and rewarded loaded callbacks arrive before the banner shows, though
        // the test requests only the banner; each close is then followed by that format's reload.
        assertEquals(List.of(LOADED, REWARD_LOADED, "native AdmobLibrary.onBannerShow()",
                "native AdmobLibrary.onInterstitialClosed()", LOADED,
                "native AdmobLibrary.onRewardedAdCanceled()", REWARD_LOADED), Natives.calls);
    }

    /** Interstitials pay 0.004 each: Total_Ads_Revenue_001 on the third, when the total reaches 0.01. */
    @Test
    public void paidImpressionsSendTheirEventsAndMoveTheRevenueCaches() throws Exception {
        SharedPreferences troas = Host.app.get().getSharedPreferences("TaichiTroasCache", 0);
        SharedPreferences cpa = Host.app.get().getSharedPreferences("TaichitCPAOnedayAdRevenueCache", 0);
        // "lvl3;;x;y" gives scene lvl3, skips the empty action, and turns x and y into param1 and
        // param2; ";win" gives an action with no scene.
        String[] tags = {"lvl3;win", "lvl3;;x;y", ";win"};
        for (String tag : tags) {
            Host.exec("AdmobLibrary.doShowFullAd " + tag);
            Host.exec("tap 100 100");
        }
        assertEquals(List.of("analytics Ad_Impression_Revenue {action=win, precisionType=estimated, scene=lvl3}",
                "analytics Ad_Impression_Revenue {param1=x, param2=y, precisionType=estimated, scene=lvl3}",
                "analytics Ad_Impression_Revenue {action=win, precisionType=estimated}"), events("Ad_Impression_Revenue"));
        assertEquals(3, events("full_ad_impression {adValueInD=0.004}").size());
        assertEquals(1, events("Total_Ads_Revenue_001").size());
        // Three impressions at 0.004 make 0.012, past 0.01, so Total_Ads_Revenue_001 fires and
        // this cache drops to 0, while the one-day cache keeps 0.012. The -1 default means an
        // absent key fails the assert.
        assertEquals(0f, troas.getFloat("TaichiTroasCache", -1), 0);
        assertEquals(0.012f, cpa.getFloat("TaichitCPAOnedayAdRevenueCache", -1), 1e-6);
        Host.exec("AdmobLibrary.doShowFullAd a;b");
        // Read before the tap, so the fourth impression alone has already added 0.004 to the reset
        // cache.
        assertEquals(0.004f, troas.getFloat("TaichiTroasCache", -1), 1e-6);
        // Closes the fourth interstitial.
        Host.exec("tap 100 100");
    }

    /** Each row: device, SDK level, whether requestFullAds goes on to the interstitial. */
    @Test
    public void excludedDevicesRequestNoAds() throws Exception {
        // For example, "spes" is excluded at level 33 but not at 34, so the rule for that device
        // depends on the SDK level.
        Object[][] cases = {{"x2", 23, false}, {"le_x2", 24, true}, {"ZB500KL", 27, false},
                {"vivo 1606", 35, false}, {"spes", 33, false}, {"spes", 34, true}};
        try {
            for (Object[] c : cases) {
                ShadowBuild.setDevice((String) c[0]);
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", c[1]);
                ShadowLog.clear();
                Host.exec("AdmobLibrary.requestFullAds");
                // A FullAd log line after requestFullAds means the request went on; the message
                // names the failing device and level.
                assertEquals(c[0] + " " + c[1], c[2], ShadowLog.getLogsForTag("FullAd").size() > 0);
            }
        } finally {
            // Restored in finally, so an assertion failure still leaves SDK_INT at 35.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** Without a network each reload fails and retries after 2, 4, ... 64 s, then 64 s again. */
    @Test
    public void failedLoadsRetryWithDoublingDelaysCappedAt64s() throws Exception {
        ConnectivityManager connectivity = Host.app.get().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.exec("AdmobLibrary.doShowFullAd a;b");
        Host.exec("tap 100 100");
        for (int i = 1; i <= 6; i++) {
            assertEquals(i, events("Ad_Inter_Request_Fail").size());
            // 1000 << i waits 2 s for i = 1 up to 64 s for i = 6, each wait ending in one more
            // failed retry: seven failures after the loop.
            Host.exec("wait " + (1000 << i));
        }
        assertEquals(7, events("Ad_Inter_Request_Fail").size());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The delay after the seventh failure is 64 s, not 128 s: no load 1 ms early, a load right
        // on time.
        Host.exec("wait 63999");
        assertTrue(!Natives.calls.contains(LOADED));
        Host.exec("wait 1");
        assertTrue(Natives.calls.contains(LOADED));
    }
}
