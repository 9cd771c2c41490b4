/*
 * Web-page activity that loads the extra_url string extra into an SdkWebView below a header with a
 * back button. The back key walks the web history and finishes the activity when the history is
 * empty. On destroy it clears webActivityShowing on the shared FloatViewManager and asks that
 * manager to show its next pending item.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.floating.model.FloatViewManager;
import com.iap.common.util.ActivityUtils;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.R;

public class WebActivity extends Activity {
    public SdkWebView webView;
    public View webViewHead;
    public ImageView barBack;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupActivity(this);
        setContentView(R.layout.iap_activity_webview);
        webView = findViewById(R.id.web_view);
        webViewHead = findViewById(R.id.web_view_head);
        barBack = findViewById(R.id.bar_back);
        webViewHead.setVisibility(View.VISIBLE);
        // Below API 35 the header gets a fixed top padding of d20; from API 35 on, no padding is
        // added here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int paddingTop = webViewHead.getResources().getDimensionPixelSize(R.dimen.d20);
            webViewHead.setPadding(0, paddingTop, 0, 0);
        }

        barBack.setOnClickListener(new BackClickListener(this));

        Intent intent = getIntent();
        final String url = intent.getStringExtra("extra_url");
        // A missing or empty extra leaves the web view blank, but the activity still opens.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public final void onDestroy() {
        // Clears webActivityShowing and refreshes the floating views. This runs on every destroy, because
        // nothing here checks isFinishing.
        super.onDestroy();
        FloatViewManager manager = FloatManagerHolder.manager;
        manager.webActivityShowing = false;
        manager.showNextPending();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super: the web view goes back one page, or the
        // activity finishes when no page is left. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
