/*
 * Contract for an ad wrapper tied to the activity lifecycle: banner placement, visibility and
 * height, requesting and showing interstitial and rewarded ads, load-state queries, and a listener
 * through which ad events go back to the game.
 */
package cn.privorio.toolkits;

public interface IMobileLibrary {
    
// 这些是通用的回调给Cocos2d-x用的接口
    public interface BIGOMobileListener {
        void bannerShow();

        void interstitialClosed();

        void interstitialClickClosed();

        void rewardedAdViewed();

        void rewardedAdCanceled();

        void rewardedAdLoadedFinish();
    };

    public void onResume();

    public void onPause();

    public void onDestroy();

    public void setBannerIsTop(final boolean mBannerIsTop);

    public void setBannerVisible(final boolean mShow);

    public float getBannerHeight();

    public boolean getBannerIsTop();

    public void setBIGOMobileListener(final BIGOMobileListener listener);

    public void requestBannerAds();

    public void requestFullAds();

    public void doShowFullAd();

    public void requestRewardedAds();

    public void showRewardedAd(String adType);

    public boolean isRewardedAdLoaded();

    public boolean isFullAdLoaded();
}
