package cn.privorio.toolkits;

import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * General functions shared by the toolkits; the game's currencies live on the native side.
 */
public class FunctionLibrary {

    /** True when the app is built debuggable. */
    public static boolean isDebugMode() {
        return (Cocos2dxActivity.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The device's id (ANDROID_ID), which the purchases' account id is made from. */
    public static String getCurDeviceId() {
        String id = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static native void addGoldNum(int num);

    public static native void addDiamondNum(int num);
}
