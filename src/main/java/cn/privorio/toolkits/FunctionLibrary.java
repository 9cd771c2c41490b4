package cn.privorio.toolkits;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * General functions shared by the toolkits; the game's currencies live on the native side.
 */
public class FunctionLibrary {

    /** The engine's key-value store. */
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    /** True when the app is built debuggable. */
    public static boolean isDebugMode() {
        return (Cocos2dxActivity.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static final String TAG = "FunctionLibrary";

    /** ipwho answers with the country of the caller's IP; the system property ipwho.url points elsewhere. */
    private static final String IP_WHO_URL = "https://ipwho.is/";

    private static String mCountryCode = "";

    private static boolean mIsDoRate = false;

    /** Asks ipwho for this device's country, off the calling thread, and keeps its code. */
    public static void requestCountryCodeByIpWho() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("ipwho.url", IP_WHO_URL)).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        mCountryCode = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optString("country_code");
                    }
                    FenvoTorLog.i(TAG, "requestCountryCodeByIpWho country_code=" + mCountryCode);
                } catch (Exception e) {
                    FenvoTorLog.e(TAG, "requestCountryCodeByIpWho error=" + e);
                }
            }
        }).start();
    }

    /** True while the player is rating the game. */
    public static boolean getIsDoRate() {
        return mIsDoRate;
    }

    /** The string stored under key, or defaultValue ("" if that is null) when there is none. */
    public static String getStringForKey(String key, String defaultValue) {
        String value = prefs().getString(key, defaultValue);
        return value == null ? "" : value;
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The app's version name from its package info, "" when it can't be read. */
    public static String getCurVersionName() {
        Context context = Cocos2dxActivity.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static SharedPreferences prefs() {
        return Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The device's id (ANDROID_ID), which the purchases' account id is made from. */
    public static String getCurDeviceId() {
        String id = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static native void addGoldNum(int num);

    public static native void addDiamondNum(int num);
}
