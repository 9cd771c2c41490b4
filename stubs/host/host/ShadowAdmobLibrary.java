/* Stand-in for the C++ side of AdmobLibrary's native callbacks (see Natives). */
package host;

import cn.privorio.toolkits.AdmobLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdmobLibrary.class)
public class ShadowAdmobLibrary {
    /**
     * Each callback in this stub only prints "native AdmobLibrary.<name>()" and adds it to
     * Natives.calls. It passes nothing on to any game code, so no reward is granted and no ad
     * state changes.
     */
    @Implementation public static void onRewardedAdCanceled() { Natives.call("AdmobLibrary.onRewardedAdCanceled"); }
    @Implementation public static void onRewardedAdViewed() { Natives.call("AdmobLibrary.onRewardedAdViewed"); }
    @Implementation public static void onInterstitialClickClosed() { Natives.call("AdmobLibrary.onInterstitialClickClosed"); }
    @Implementation public static void onInterstitialClosed() { Natives.call("AdmobLibrary.onInterstitialClosed"); }
    @Implementation public static void onFullAdsLoaded() { Natives.call("AdmobLibrary.onFullAdsLoaded"); }
    @Implementation public static void onNativeAppOpenAdsClose() { Natives.call("AdmobLibrary.onNativeAppOpenAdsClose"); }
    @Implementation public static void onRewardedAdLoadedFinish() { Natives.call("AdmobLibrary.onRewardedAdLoadedFinish"); }
    @Implementation public static void onBannerShow() { Natives.call("AdmobLibrary.onBannerShow"); }
}
