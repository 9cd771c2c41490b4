/*
 * Each method passes its tag and message unchanged to the matching android.util.Log level;
 * FenvoTorLog inherits these.
 */
package com.fenvotor.game.sdklibrary.util;

import android.util.Log;

/**
 * The game server client's log, over android.util.Log.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
