/*
 * Shows a full-screen web page from the "url" extra, with a header whose back button, like the
 * back key, leads out of the page. The "type" extra, kept in payType, decides how leaving works.
 * Types "1" and "3" ask through AlertDialogView before leaving, and any other type finishes at
 * once. Only type "1" sets result 300 with the type when the user confirms cancel. The back key
 * unwinds web history first, but the header button skips it.
 */
package com.iap.common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iap.common.util.ActivityUtils;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.R;

public class ClientExtraWebActivity extends Activity {
    public final String tag = ClientExtraWebActivity.class.getSimpleName();
    public View webViewHead;
    public ImageView backButton;
    public LinearLayout viewLayout;

    public SdkWebView mWebView;
    /**
     * Read from the "type" extra in onCreate and compared as a string by onKeyDown, showExitDialog
     * and ExtraWebBackListener; a null type matches no case, so the page just closes.
     */
    public String payType;
    
    public final void showExitDialog() {
        String message = getResources().getString(R.string.iap_retain_message);
        String cancel = getResources().getString(R.string.iap_pay_cancel);
        String continueText = getResources().getString(R.string.iap_pay_continue);
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
            if (TextUtils.equals(payType, "1")) {
                // Result code 300 with a "type" extra is the pair that
                // ClientPaymentWebActivity.onActivityResult reads before calling backPaymentPage
                // in its page.
                setResult(300, new Intent().putExtra("type", payType));
            }
            finish();
        };
        // 继续支付：仅关闭对话框
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {

        };
        // Cancel is the dialog's negative button and continue is the positive one. AlertDialogView
        // makes the dialog non-cancelable, so only one of these buttons closes it.
        DialogParams params = new DialogParams();
        params.message = message;
        params.positiveText = continueText;
        params.positiveListener = positiveListener;
        params.negativeText = cancel;
        params.negativeListener = negativeListener;
        AlertDialogView view = new AlertDialogView(this);
        view.params = params;
        view.show();
        
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
        ActivityUtils.setupActivity(this);
        setContentView(R.layout.iap_activity_webview);
        viewLayout = findViewById(R.id.iap_view_layout);
        webViewHead = findViewById(R.id.web_view_head);
        backButton = findViewById(R.id.bar_back);
        mWebView = findViewById(R.id.web_view);
        viewLayout.setBackgroundColor(getResources().getColor(R.color.color_bg));
        webViewHead.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            webViewHead.setPadding(0, getResources().getDimensionPixelSize(R.dimen.d20), 0, 0);
        }
        backButton.setOnClickListener(new ExtraWebBackListener(this));

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        payType = intent.getStringExtra("type");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    /**
     * 返回键：网页可回退时回退网页，否则退出当前Activity或弹出确认框
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks web history. Only at the first page does the payType rule choose
        // between the exit dialog and finishing, the same rule ExtraWebBackListener applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                Log.d(tag, "goBack");
                if (TextUtils.equals(payType, "1") || TextUtils.equals(payType, "3")) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
