package com.iap.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The billing client's preferences, in the file "sdk_shareP_Name".
 */
public abstract class PrefUtils {

    public static final String PREFS_NAME = "sdk_shareP_Name";

    /**
     * @return the value, or "" when there is none
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
