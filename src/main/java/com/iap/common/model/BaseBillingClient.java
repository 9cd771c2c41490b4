/*
 * Holds the connection state and setup logic of the billing client. setContext captures the
 * application context, package name and app version, and turns on the float view when given an
 * Activity. bindService binds the billing service from the preferred store package or a fallback
 * package. If binding fails or throws, it switches to H5 mode on a background thread, which loads
 * the bridge WebView, waits up to four seconds, then reports setup success. Several methods cast
 * this to BillingClientImpl, so that is the only subclass they accept.
 */
package com.iap.common.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iap.common.constants.ApiConstants;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.DeviceUtils;
import com.iap.common.util.PrefUtils;
import com.iap.common.util.ThreadUtils;
import com.iap.common.web.SdkWebView;
import com.xiaomi.billingclient.IBillingManager;
import com.xiaomi.billingclient.api.BillingClient;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public abstract class BaseBillingClient extends BillingClient {

    /**
     * Uses the runtime class name, so logs show BillingClientImpl rather than the base class.
     */
    public final String tag = this.getClass().getSimpleName();
    /**
     * 主线程 Handler
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 异步任务
     */
    public final FutureTask emptyTask = new FutureTask<>(() -> null);

    public long lastTime = 0;

    /**
     * isReady counts a non-null value together with connectionState 2 as ready.
     */
    public IBillingManager xiaomiClient;

    /**
     * 服务连接回调
     */
    public final BillingServiceConnection serviceConnection = new BillingServiceConnection(this);

    /**
     * 服务死亡回调
     */
    public final BinderDeathWatcher deathRecipient = new BinderDeathWatcher(this);

    /**
     * 支持订阅的地区
     */
    public List supportedRegions;

    /**
     * 浮标是否已启用
     */
    public boolean floatViewEnabled;

    /**
     * version
     */
    public int versionCode;
    /**
     * Filled together with versionCode by setContext; both keep their defaults if the package
     * lookup fails.
     */
    public String versionName;

    /**
     * 应用上下文
     */
    public Context context;

    /**
     * 连接状态
     */
    public volatile int connectionState;

    /**
     * 服务是否已死亡
     */
    public boolean binderDead;

    /**
     * 是否连接
     */
    public boolean connected;

    /**
     * 商城版本
     */
    public int platformVersion;


    /**
     * 页面监听
     */
    public PurchasesBroadcastReceiver statusReceiver;

    /**
     * Set by enableFloatView and held weakly, so the host activity can still be collected.
     */
    public WeakReference activityRef;

    /**
     * 是否连接成功
     *
     * @return true 成功
     */
    public final boolean isReady() {
        // Ready after a native bind succeeds, or when xiaomiClient exists and connectionState is
        // 2; && binds tighter than ||.
        return connected || xiaomiClient != null && connectionState == 2;
    }

    /**
     * 连接 H5 服务
     */
    public final void connectH5() {
        // Posted because a WebView must be created on the main thread, while runH5Mode calls this
        // from an executor thread.
        mainHandler.post(this::initH5WebView);
    }

    /**
     * 绑定 native 服务成功
     */
    public final void onConnected() {
        // Set before the listener runs, so isReady already returns true inside
        // onBillingSetupFinished.
        connected = true;
        // The cast fails for any subclass other than BillingClientImpl.
        BillingClientImpl billing = (BillingClientImpl) this;
        if (billing.billingSetupListener != null) {
            billing.billingSetupListener.onBillingSetupFinished(billing.resultBuilder
                    .setResponseCode(0)
                    .setDebugMessage("service bind success")
                    .build());
        }
    }

    /**
     * Creates a new BillingWebView on the shared bridge, replacing any earlier one, loads the H5
     * page and attaches H5WebViewCallback for load events.
     */
    public final void initH5WebView() {
        H5Bridge bridge = BridgeHolder.bridge;
        Context context = this.context;
        H5WebViewCallback callback = new H5WebViewCallback(this);
        Log.d(bridge.tag, "initH5WebView.listener");
        Log.d(bridge.tag, "initH5WebView");
        bridge.webView = new SdkWebView(context);
        bridge.webView.loadUrl(ApiConstants.messageUrl);
        bridge.webView.setWebViewLoadListener(callback);
    }

    /**
     * h5 模式启动
     */
    public final void runH5Mode() {
        ConfigHolder.config.paymentMode = "h5";
        connectH5();
        try {
            // Blocks this worker thread for up to four seconds; a timeout or interruption is only
            // logged, and setup still reports success.
            emptyTask.get(4, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Log.d(tag, "h5 mode task : " + e.getMessage());
        }
        Log.d(tag, "h5 mode task finish ");
        // onConnected is posted, so billingSetupListener is called from the main looper on this
        // path.
        mainHandler.post(this::onConnected);
    }

    /**
     * 启用浮标
     *
     * @param activity 宿主
     */
    public final void enableFloatView(Activity activity) {
        Log.d(tag, "enableFloatView");
        // Only the first call takes effect; later activities are ignored even if the first one has
        // been destroyed.
        if (floatViewEnabled) {
            return;
        }
        floatViewEnabled = true;
        activityRef = new WeakReference<>(activity);
        Activity hostActivity = (Activity) activityRef.get();
        if (hostActivity != null) {
            Application application = hostActivity.getApplication();
            // Registered on the Application, so the watcher sees lifecycle events of every
            // activity, not only this one.
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleWatcher(this, hostActivity));
        }
    }

    public final void setContext(Context context) {
        // Keeps the application context so that a passed Activity is not retained by this
        // long-lived client.
        this.context = context.getApplicationContext();
        ConfigHolder.config.packageName = this.context.getPackageName();
        //获取应用版本号
        try {
            PackageManager pm = this.context.getPackageManager();
            String packageName = this.context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Log.d(tag, "getDeveloperAppVersion exception :" + exception.getMessage());
        }
        Log.d(tag, "setContext");
        // Checks the original argument, because this.context is now the application context.
        if (context instanceof Activity) {
            Log.d(tag, context.getClass().getSimpleName());
            enableFloatView((Activity) context);
        }
    }

    /**
     * Synchronized so that concurrent callers settle on one uuid instead of each generating and
     * saving its own.
     */
    public final synchronized void reportEvent(final String eventName, final JSONObject params) {
        try {
            Context context = this.context;
            String uuid;
            // The uuid comes from the memory cache, then from the uuid preference, then from a new
            // random value that is saved for next time.
            if (!ActivityUtils.isEmpty(DeviceUtils.uuid)) {
                uuid = DeviceUtils.uuid;
            } else {
                // 读取缓存的 uuid，没有则生成并保存
                DeviceUtils.uuid = PrefUtils.getString(context, "uuid");
                if (ActivityUtils.isEmpty(DeviceUtils.uuid)) {
                    DeviceUtils.uuid = "uuid_" + UUID.randomUUID().toString();
                    PrefUtils.putString(context, "uuid", DeviceUtils.uuid);
                }
                uuid = DeviceUtils.uuid;
            }
            // The caller's params object is modified in place and gains a uuid key.
            params.put("uuid", uuid);
            xiaomiClient.reportEvent(eventName, params.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 创建绑定服务的 Intent
     */
    public final Intent createBindIntent() {
        // Binds to the configured store package if it is installed and enabled, otherwise to the
        // fallback package; either choice is saved as bindPackage.
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.global.payment.BIND_SERVICE");
        Context context = this.context;
        String mipicksPackage = ApiConstants.mipicksPackage;
        checkEnabled:
        {
            if (context != null && !ActivityUtils.isEmpty(mipicksPackage)) {
                try {
                    // Throws IllegalArgumentException when the package is not installed, which
                    // also leads to the fallback.
                    int enableState = context.getPackageManager().getApplicationEnabledSetting(mipicksPackage);
                    Log.d("a", "enableState = " + enableState);
                    // Both default and explicitly enabled count as enabled; any disabled state
                    // falls back.
                    if (enableState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            && enableState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                        break checkEnabled;
                    }
                } catch (IllegalArgumentException e) {
                    Log.d("a", "enableState.exception = " + e.getMessage());
                    break checkEnabled;
                }
                Log.d(tag, "bind get apps");
                intent.setPackage(mipicksPackage);
                ConfigHolder.config.bindPackage = mipicksPackage;
                return intent;
            }
            Log.d("a", "checkApplicationEnabled params is empty");
        }
        Log.d(tag, "bind discover");
        intent.setPackage("com.xiaomi.discover");
        ConfigHolder.config.bindPackage = "com.xiaomi.discover";
        return intent;
    }

    /**
     * 展示商品付款弹框
     */
    public final void showPaymentDialog() {
        BillingClientImpl billing = (BillingClientImpl) this;
        Log.d(billing.tag, "showPaymentDialog = ");
        // The dialog notice is posted only when a purchase listener exists, but the receiver is
        // registered either way.
        if (billing.purchasesUpdatedListener != null) {
            billing.mainHandler.post(new PaymentDialogTask(billing));
        }
        // Created on first use and reused for later dialogs.
        if (statusReceiver == null) {
            statusReceiver = new PurchasesBroadcastReceiver(this);
        }
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(statusReceiver, new IntentFilter(ActivityUtils.ACTION_PAYMENT_RESULT));
    }

    /**
     * 绑定服务
     */
    public final void bindService() {
        try {
            // Device info is set up before the intent is built; any exception here or while
            // binding also leads to H5 mode.
            DeviceUtils.init(context);
            Intent bindIntent = createBindIntent();
            // True only means the bind was accepted; the connection itself arrives later through
            // serviceConnection.
            boolean serviceBound = context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (serviceBound) {
                Log.d(tag, "bind service success");
                ConfigHolder.config.paymentMode = "native";
            } else {
                // bind service fail
                Log.d(tag, "bind service fail");
                fallbackToH5();
            }
        } catch (Exception e) {
            Log.d(tag, "bind service exception = " + e.getMessage());
            fallbackToH5();
        }
    }

    public final void fallbackToH5() {
        Runnable runnable = this::runH5Mode;
        // runH5Mode blocks while it waits, so it runs on the shared executor instead of the
        // caller's thread.
        ThreadUtils.executor.execute(runnable);
    }
}
