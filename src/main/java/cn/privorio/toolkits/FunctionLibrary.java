package cn.privorio.toolkits;

import android.content.pm.ApplicationInfo;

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

    public static native void addGoldNum(int num);

    public static native void addDiamondNum(int num);
}
