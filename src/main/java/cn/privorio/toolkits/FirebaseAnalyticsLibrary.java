package cn.privorio.toolkits;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's analytics events, logged to Firebase Analytics.
 */
public class FirebaseAnalyticsLibrary {

    public static void trackEvent(String event) {
        trackBundleEvent(event, null);
    }

    /** An event of the game's thinking-analytics set; it goes to the same log. */
    public static void trackEventThinking(String event) {
        trackBundleEvent(event, null);
    }

    public static void trackBundleEvent(String event, Bundle params) {
        FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).logEvent(event, params);
    }

    public static void trackSingleEvent(String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        trackBundleEvent(event, params);
    }

    /** keys "a;b" and values "1;2" give a=1 and b=2, paired by position. */
    public static void trackMultiEvent(String event, String keys, String values) {
        String[] keyList = keys.split(";");
        String[] valueList = values.split(";");
        Bundle params = new Bundle();
        for (int i = 0; i < keyList.length && i < valueList.length; i++) {
            params.putString(keyList[i], valueList[i]);
        }
        trackBundleEvent(event, params);
    }
}
