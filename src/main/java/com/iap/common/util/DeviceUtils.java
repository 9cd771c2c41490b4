package com.iap.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Device facts the billing client sends to the store and the floating UI lays itself out by;
 * the static fields cache them.
 */
public abstract class DeviceUtils {

    public static String uuid;
    public static String brand;
    public static String cachedModel;
    public static String cachedDeviceName;
    /**
     * Brands (lower case) the store app serves on other ROMs; none known here.
     */
    public static List<String> brandList;
    public static Boolean miuiNotch;

    /**
     * @return "xiaomi" on the store maker's ROM, else the manufacturer
     */
    public static String getRomName() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return "xiaomi";
        }
        return Build.MANUFACTURER;
    }

    /**
     * Caches the device's brand, model and name before the store is bound.
     */
    public static void init(Context context) {
        if (brand == null) {
            brand = Build.BRAND;
        }
        if (cachedModel == null) {
            String marketName = getSystemProperty("ro.product.marketname");
            cachedModel = TextUtils.isEmpty(marketName) ? Build.MODEL : marketName;
        }
        if (cachedDeviceName == null) {
            cachedDeviceName = Build.DEVICE;
        }
    }

    /**
     * @return the system property, or "" when it is unset or unreadable
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return "wifi", "mobile", "ethernet", "other" or "none"
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null) {
                return "none";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            }
            return "other";
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isMiui(Context context) {
        return "xiaomi".equals(getRomName());
    }

    /**
     * Pads the view by the system bars, which Android 15 draws over every app's content.
     */
    public static void applySystemBarInsets(View view) {
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }
}
