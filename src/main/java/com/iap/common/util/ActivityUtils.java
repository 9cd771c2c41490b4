package com.iap.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iap.common.constants.ApiConstants;
import com.iap.common.model.ConfigHolder;

/**
 * Helpers of the billing screens: window set-up, the payment result broadcast and the store's
 * intents.
 */
public abstract class ActivityUtils {

    /**
     * The local broadcast PurchasesBroadcastReceiver listens to.
     */
    public static final String ACTION_PAYMENT_RESULT = "com.xiaomi.launch.billing.local.broad.action";

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Full screen, laid out into the display cutout; called before setContentView.
     */
    public static void setupActivity(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }

    /**
     * Sends a payment result without a purchase (1 cancelled, 9 unknown).
     */
    public static void sendResult(Context context, int code) {
        sendPurchaseResult(context, code, null);
    }

    /**
     * Sends the payment result to the client: code, and the purchase JSON as element 0 of
     * "purchases".
     */
    public static void sendPurchaseResult(Context context, int code, String purchaseJson) {
        Intent intent = new Intent(ACTION_PAYMENT_RESULT);
        intent.putExtra("code", code);
        if (purchaseJson != null) {
            intent.putExtra("purchases", new String[]{purchaseJson});
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * An intent to the store package the client is bound to: the store app takes action, the
     * discover app discoverAction.
     */
    public static Intent buildIntent(String action, String discoverAction) {
        String bindPackage = ConfigHolder.config.bindPackage;
        Intent intent = new Intent();
        if (TextUtils.equals(bindPackage, ApiConstants.mipicksPackage)) {
            intent.setAction(action);
        } else {
            intent.setAction(discoverAction);
        }
        if (!isEmpty(bindPackage)) {
            intent.setPackage(bindPackage);
        }
        return intent;
    }

    public static boolean canResolve(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * True when the activity is gone or going: null, finishing or destroyed.
     */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
