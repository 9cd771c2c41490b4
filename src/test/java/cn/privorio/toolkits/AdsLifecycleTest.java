/*
 * Robolectric tests that follow the ad classes from process start, reading their ShadowLog lines
 * under the BannerAd, FullAd and VideoAd tags and the callbacks in Natives.calls. Name order runs
 * beforeTheSdkInit... ahead of waterfall..., so the first test sees the statics before Host.start
 * has ever run. The second test starts the host and then calls the waterfall timer twice.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;

import com.cocos2dx.cpp.AppActivity;

import host.Host;
import host.Natives;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The ads from a new process on (a sandbox of its own, so fresh statics), in name order: before
 * the SDK's init, then the waterfall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.applovin")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsLifecycleTest {

    /** The ad classes' log lines, as "tag msg", whose message is one of these. */
    private static List<String> logs(String... messages) {
        // Keeps the log order, filtering first by tag and then by exact message.
        return ShadowLog.getLogs().stream().filter(l -> List.of("BannerAd", "FullAd", "VideoAd").contains(l.tag))
                .filter(l -> List.of(messages).contains(l.msg)).map(l -> l.tag + " " + l.msg).collect(Collectors.toList());
    }

    @Test
    public void beforeTheSdkInitNothingReachesTheAds() throws Exception {
        // create() alone, without Host.start, is the state before the SDK's init.
        Host.app = Robolectric.buildActivity(AppActivity.class).create();
        Host.call("AdmobLibrary.setBannerVisible true");
        Host.call("AdmobLibrary.requestBannerAds");
        Host.exec("pause");
        // Neither the banner calls nor the pause leave any of these lines.
        assertEquals(List.of(), logs("onPause", "requestBannerAds", "impRequestBannerAd!!"));
        assertEquals(false, Host.call("AdmobLibrary.isBannerAdLoaded"));
        ShadowLog.clear();
        Host.exec("resume");
        Host.exec("destroy");
        // Each lifecycle event reaches FullAd and then VideoAd, and BannerAd never.
        assertEquals(List.of("FullAd onResume", "VideoAd onResume", "FullAd onPause", "VideoAd onPause",
                "FullAd onDestroy", "VideoAd onDestroy"), logs("onResume", "onPause", "onDestroy"));
    }

    @Test
    public void waterfallLoadsEachFormatOnce() throws Exception {
        Host.start();
        Host.exec("AdmobLibrary.setBannerVisible true");
        ShadowLog.clear();
        Natives.calls.clear();
        Host.exec("AdmobLibrary.startWaterfallAdTimer 100");
        Thread.sleep(2500);
        // A second start 2.5 s later must add no request: the list below holds exactly three
        // entries.
        Host.exec("AdmobLibrary.startWaterfallAdTimer 100");
        Thread.sleep(300);
        Host.settle();
        // interstitial and banner at once (on two timers, either first), rewarded 1.5 s later
        List<String> requests = logs("requestAds", "requestBannerAds", "requestRewardedAds");
        assertEquals(Set.of("FullAd requestAds", "BannerAd requestBannerAds"), Set.copyOf(requests.subList(0, 2)));
        assertEquals(List.of("VideoAd requestRewardedAds"), requests.subList(2, requests.size()));
        // Only the banner reports back to the native side within this window.
        assertEquals(List.of("native AdmobLibrary.onBannerShow()"), Natives.calls);
    }
}
