/*
 * Remote-config facade whose methods do no work here: init ignores its arguments and each getter
 * returns a fixed default, whatever key is passed.
 */
package cn.privorio.toolkits;

import com.cocos2dx.cpp.AppActivity;

public class RemoteConfigLibrary {

    private static final String TAG = "RemoteConfig";
    static AppActivity mActivity;

    // ======== 初始化 ========
    public static void init(AppActivity activity, int fetchMinutes) {
    }

    // ======== 数据获取 ========
    public static long getLong(String key) {
        return 0;
    }

    public static boolean getBoolean(String key) {
        return false;
    }

    public static String getString(String key) {
        return "";
    }

    public static double getDouble(String key) {
        return 0;
    }

    // ======== 预设字段 ========
    public static final String KEY_BANNER_ON_80 = "ads_banner_enable_8";
    public static final String KEY_FULL_ON_80 = "ads_full_enable_8";
}
