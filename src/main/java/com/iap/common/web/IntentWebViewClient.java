/*
 * Decides how an app WebView handles each navigation. http and https links load in the page
 * itself. intent: URIs are launched as activities or sent to their browser_fallback_url, and any
 * other scheme goes to the system through an ACTION_VIEW intent. Both shouldOverrideUrlLoading
 * overloads funnel into handleUrlOverride, and a true result stops the WebView from loading the
 * URL. onReceivedError shares the SdkWebView's pageLoadListener with
 * JsBridge.notifyPageLoadFinish, and both clear it after firing.
 */
package com.iap.common.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

public final class IntentWebViewClient extends WebViewClient {
    public final Context context;
    /**
     * Compared with uri.getScheme() by exact string equality, so a URL with no scheme or an
     * upper-case scheme such as "HTTP" is not kept in the page and goes to openInBrowser.
     */
    public final List httpSchemes = Arrays.asList("http", "https");

    public IntentWebViewClient(Context context) {
        this.context = context;
    }

    public static void openExternalUrl(Context context, String url) {
        Intent customIntent;
        try {
            Uri uri = Uri.parse(url);
            customIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Lists every activity that can view the URI. If one belongs to the fixed package, the
            // intent is pinned to that package; otherwise it stays implicit.
            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(customIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resolveInfoList) {
                if (info.activityInfo.packageName.equals("com.android.vending")) {
                    customIntent.setPackage("com.android.vending");
                    break;
                }
            }
            // NEW_TASK is needed because the caller may pass a non-Activity context, which cannot
            // start an activity without it.
            customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(customIntent);
            // Reached only when startActivity did not throw. Any failure, such as an unparsable
            // URI or no matching activity, drops to openInBrowser, which retries the same URL
            // without pinning a package.
            return;
        } catch (Exception e) {
            // Fall back to browser
        }
        try {
            openInBrowser(context, url);
        } catch (Exception e) {
            // Browser also failed
        }
    }

    public static void openInBrowser(Context context, String url) {
        // A null context or an empty URL does nothing, and launch failures are swallowed, so
        // callers get no signal either way.
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public final boolean handleUrlOverride(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if ("intent".equals(uri.getScheme())) {
                    try {
                        // resolveActivity returning null means no installed activity accepts the
                        // intent, which moves on to the fallback branch.
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            ResolveInfo resolve = context.getPackageManager()
                                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resolve != null) {
                                // Reparsed into a fresh intent. BROWSABLE is added and the
                                // component and selector are cleared, so the page cannot name a
                                // target class and matching goes only by action, data and
                                // categories.
                                Intent targetIntent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                                targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                targetIntent.setComponent(null);
                                targetIntent.setSelector(null);
                                context.startActivity(targetIntent);
                                return true;
                            }
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (!TextUtils.isEmpty(fallbackUrl)) {
                                if (fallbackUrl.startsWith("market://")) {
                                    openExternalUrl(context, fallbackUrl);
                                } else {
                                    view.loadUrl(fallbackUrl);
                                }
                                return true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Also reached when an intent: URI has no fallback or failed to parse. The scheme
                // "intent" is not http or https, so the raw URL is still handed to openInBrowser
                // and true is returned.
                if (!httpSchemes.contains(uri.getScheme())) {
                    openInBrowser(context, url);
                    return true;
                }
            }
        }
        return false;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (handleUrlOverride(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request or URI leaves the empty string, for which handleUrlOverride returns false
        // and the default handling runs.
        String url = "";
        if (request != null && request.getUrl() != null) {
            url = request.getUrl().toString();
        }
        if (handleUrlOverride(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * A page that fails to load never calls pageLoadFinish: its load listener hears onStart instead
     * (the H5 set-up then retries the bridge page; the payment screen stops waiting for the page).
     */
    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The cast requires this client to be attached only to an SdkWebView. Sub-resource errors
        // are ignored, and clearing the listener stops a second main-frame error from firing
        // onStart again.
        SdkWebView webView = (SdkWebView) view;
        if (request.isForMainFrame() && webView.pageLoadListener != null) {
            webView.pageLoadListener.onStart();
            webView.pageLoadListener = null;
        }
    }
}
