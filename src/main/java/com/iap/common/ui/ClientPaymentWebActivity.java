/*
 * Hosts the payment web page in a dialog-style layout and drives it through JavaScript calls until
 * a result is sent and the activity ends. onCreate loads the base page and, when extras exist,
 * asks the shared H5Bridge to run launchBillingFlow. PaymentBridgeCallback stores the returned
 * payment info and PaymentWebLoadListener marks the page loaded; whichever comes second lets
 * sendPaymentInfo push the info into the page. Until then, or until an error, cancel is blocked.
 * finishWithResult reports the outcome, and any other exit reports code 9 from onDestroy.
 */
package com.iap.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iap.common.constants.ApiConstants;
import com.iap.common.model.BridgeHolder;
import com.iap.common.model.H5Bridge;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.DeviceUtils;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientPaymentWebActivity extends Activity {
    public final String tag = ClientPaymentWebActivity.class.getSimpleName();

    /**
     * Source-only string states accepted by finishWithResult; each one maps to a single
     * ActivityUtils call there.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayResultState {
        String UNKNOWN = "1";
        String SUCCESS = "2";
        String CANCEL = "3";
    }


    public SdkWebView webView;
    public String paymentInfo;
    public boolean cancelable = true;
    public RelativeLayout progressLayout;
    public ProgressBar progressBar;
    public TextView tipText;
    public ImageView closeButton;
    /**
     * Set only by finishWithResult. onDestroy reports code 9 while it is still false, which covers
     * system kills and any finish that bypasses finishWithResult.
     */
    public boolean normalExit;
    public boolean pageLoaded;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
        ActivityUtils.setupActivity(this);
        setContentView(R.layout.iap_dialog_activity_webview);
        webView = findViewById(R.id.web_view);
        progressLayout = findViewById(R.id.progress_layout);
        closeButton = findViewById(R.id.web_close);
        progressBar = findViewById(R.id.progress);
        tipText = findViewById(R.id.tip_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View dialogWebView = findViewById(R.id.dialog_web_view);
            DeviceUtils.applySystemBarInsets(dialogWebView);
        }
        // Cancel stays blocked while the page and payment info load; the field's initial true
        // never takes effect after this line.
        cancelable = false;
        webView.setWebViewLoadListener(new PaymentWebLoadListener(this));
        webView.loadUrl(ApiConstants.baseUrl);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            H5Bridge bridge = BridgeHolder.bridge;
            String sku = bundle.getString("sku");
            String obfuscatedAccountId = bundle.getString("obfuscatedAccountId");
            String obfuscatedProfileId = bundle.getString("obfuscatedProfileId");
            String webhook = bundle.getString("webhook");
            PaymentBridgeCallback callback = new PaymentBridgeCallback(this);
            Log.d(bridge.tag, "launchBillingFlowH5");
            JSONObject params = new JSONObject();
            try {
                params.put("sku", sku);
                params.put("obfuscatedAccountId", obfuscatedAccountId);
                params.put("obfuscatedProfileId", obfuscatedProfileId);
                params.put("webhook", webhook);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parameters are serialized to JSON and then quoted, so launchBillingFlow receives
            // one JS string literal; for example sku abc becomes "{\"sku\":\"abc\",...}". The
            // reply arrives through PaymentBridgeCallback.
            bridge.evaluateJs(callback, "javascript:window.launchBillingFlow(" + JSONObject.quote(params.toString()) + ")");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 100, code 200 passes a non-empty bindInfo to sendBindInfo and code 300
        // passes the type to backPaymentPage. String.valueOf turns a missing type into the text
        // "null".
        if (requestCode == 100) {
            if (resultCode == 200) {
                String bindInfo = data.getStringExtra("bindInfo");
                if (!TextUtils.isEmpty(bindInfo)) {
                    String js = "javascript:window.sendBindInfo(" + JSONObject.quote(bindInfo) + ")";
                    webView.loadUrl(js);
                }
            } else if (resultCode == 300) {
                String type = data.getStringExtra("type");
                Log.d(tag, "type == " + type);
                String js = "javascript:window.backPaymentPage(" + JSONObject.quote(String.valueOf(type)) + ")";
                webView.loadUrl(js);
            }
        }
    }

    public final void sendPaymentInfo() {
        // Both the page load and the payment info are required. The two callbacks call this in
        // either order, and only the later call gets past the check.
        if (!pageLoaded || TextUtils.isEmpty(paymentInfo)) {
            return;
        }
        cancelable = true;
        progressBar.setVisibility(View.GONE);
        hideWithFade(progressLayout);
        String js = "javascript:window.paymentInfo(" + JSONObject.quote(paymentInfo) + ")";
        webView.loadUrl(js);
        // The web view starts transparent, then fades to opaque over 500 ms while the progress
        // layout fades out over the same time.
        webView.setAlpha(0.0f);
        webView.setVisibility(View.VISIBLE);
        webView.animate().alpha(1.0f).setDuration(500).start();
    }

    public final void cancelPayment() {
        Log.d(tag, "userCancel-cancelable = " + cancelable);
        if (cancelable) {
            finishWithResult(PayResultState.CANCEL, "");
        }
    }

    public final void showError(String tip) {
        // An error enables cancel and shows the close button, which goes through cancelPayment
        // like the back key.
        cancelable = true;
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(v -> cancelPayment());
        tipText.setText(tip);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onDestroy() {
        Log.d(tag, "onDestroy.h5.mNormalExit == " + normalExit);
        if (!normalExit) {
            ActivityUtils.sendResult(this, 9);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                cancelPayment();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    public final void finishWithResult(@PayResultState String state, String purchase) {
        // A state matching none of the constants sends nothing, but normalExit is still set, so
        // onDestroy sends nothing either.
        if (TextUtils.equals(state, PayResultState.UNKNOWN)) {
            ActivityUtils.sendResult(this, 9);
        } else if (TextUtils.equals(state, PayResultState.SUCCESS)) {
            ActivityUtils.sendPurchaseResult(this, 0, purchase);
        } else if (TextUtils.equals(state, PayResultState.CANCEL)) {
            ActivityUtils.sendResult(this, 1);
        }
        normalExit = true;
        finish();
    }

    /**
     * GONE is applied in the end action, so the view keeps its space until the 500 ms fade
     * finishes.
     */
    public static void hideWithFade(View view) {
        view.animate().alpha(0.0f).setDuration(500).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

}
