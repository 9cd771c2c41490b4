package cn.privorio.toolkits;

import android.content.pm.ApplicationInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * General functions shared by the toolkits; the game's currencies live on the native side.
 */
public class FunctionLibrary {

    /** True when the app is built debuggable. */
    public static boolean isDebugMode() {
        return (Cocos2dxActivity.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static native void addGoldNum(int num);

    public static native void addDiamondNum(int num);
}
