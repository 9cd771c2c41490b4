/*
 * Relays a billing request to an external payment activity and turns its reply into a result sent
 * through ActivityUtils. onCreate builds the payment intent, copies the caller's extras into it
 * and starts it for request 100, tracking cashier_process steps along the way. onActivityResult
 * maps the backFlag reply to a result and finishes. normalExit makes onDestroy send code 9 for any
 * exit that skipped onActivityResult, including recreation from saved state.
 */
package com.iap.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.iap.common.model.BillingClientHolder;
import com.iap.common.model.BillingClientImpl;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.EventUtils;

public class ProxyBillingActivity extends Activity {
    public final String tag = getClass().getSimpleName();

    public boolean normalExit;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes without relaunching payment. normalExit stays false, so
        // onDestroy reports code 9.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        Log.d(tag,"onCreate");
        BillingClientImpl tracker = BillingClientHolder.instance;
        tracker.reportEvent("cashier_process", EventUtils.buildEvent(20));
        ActivityUtils.setupActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                tracker.reportEvent("cashier_process", EventUtils.buildEvent(21));
                Intent paymentIntent = ActivityUtils.buildIntent("com.xiaomi.global.payment.PAYMENT", "com.xiaomi.global.payment.PAYMENT_DISCOVER");
                // When nothing resolves the built intent, only its action is replaced by the
                // generic payment action; everything else buildIntent set stays.
                if (!ActivityUtils.canResolve(this,paymentIntent)) {
                    paymentIntent.setAction("android.intent.action.PAYMENT");
                }
                paymentIntent.putExtra("flag", "developer");
                paymentIntent.putExtra("packageName",intent.getStringExtra("packageName"));
                paymentIntent.putExtra("payInfo",intent.getStringExtra("payInfo"));
                paymentIntent.putExtra("sdkVersionCode",119);
                paymentIntent.putExtra("sdkMode", 1);
                paymentIntent.putExtra("skuType",intent.getStringExtra("skuType"));
                // The caller's extras are copied last, so they override any values put above under
                // the same keys.
                paymentIntent.putExtras(intent.getExtras());
                this.startActivityForResult(paymentIntent, 100);
                tracker.reportEvent("cashier_process", EventUtils.buildEvent(22));
            } catch (Exception e) {
                Log.d(tag,"start launch fail = " + e.getMessage());
                BillingClientHolder.instance.reportEvent("cashier_process", EventUtils.buildEvent(23));
            }
        }
    }

    @Override
    public final void onResume() {
        // The window is non-focusable from before super.onResume until the immersive flags are
        // applied, then it becomes focusable again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onResume();
        // 沉浸式全屏，隐藏状态栏和导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, result code or null data still finishes with normalExit set, so no
        // result is sent at all. A backFlag other than cancel or payment does the same.
        if (requestCode == 100 && resultCode == 200 && data != null) {
            String flag = data.getStringExtra("backFlag");
            Log.d(tag,"flag = " + flag);
            if (TextUtils.equals(flag, "cancel")) {
                ActivityUtils.sendResult(this, 1);
            } else if (TextUtils.equals(flag, "payment")) {
                String purchase = data.getStringExtra("purchase");
                // A payment reply without a purchase string reports code 9 instead of a purchase.
                if (ActivityUtils.isEmpty(purchase)) {
                    ActivityUtils.sendResult(this, 9);
                } else {
                    ActivityUtils.sendPurchaseResult(this, 0, purchase);
                }
            }
        }
        normalExit = true;
        finish();
    }


    @Override
    public final void onDestroy() {
        Log.d(tag,"onDestroy.mNormalExit == " + normalExit);
        if (!normalExit) {
            ActivityUtils.sendResult(this, 9);
        }
        super.onDestroy();
    }

}
