package com.iap.common.floating.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iap.common.constants.ApiConstants;
import com.iap.common.floating.CouponHolder;
import com.iap.common.floating.FloatBallHolder;
import com.iap.common.floating.FloatingBallManager;
import com.iap.common.floating.FloatingPanelManager;
import com.iap.common.floating.ImageHolder;
import com.iap.common.floating.PanelHolder;
import com.iap.common.floating.ToastManagerHolder;
import com.iap.common.floating.WebActivity;
import com.iap.common.model.PurchaseJsonParser;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.DeviceUtils;
import com.iap.common.util.JsonUtils;
import com.iap.common.util.PrefUtils;
import com.iap.common.web.SdkWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates the floating ball, the popups and their show-frequency records for one host
 * activity. Only one popup is on screen at a time and the rest wait in pendingQueue. Work is
 * posted to the main-looper handler.
 */
public final class FloatViewManager {
    public boolean dismissed;
    public boolean suspended = false;

    public final String tag = FloatViewManager.class.getSimpleName();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final LinkedList pendingQueue = new LinkedList<>();
    public boolean webActivityShowing = false;
    public boolean type1Showing = false;
    public boolean type2Showing = false;
    public boolean type3Showing = false;
    public Boolean landscape;
    public FloatConfig floatConfig;
    public WeakReference activityRef;
    public Application application;
    public ConfigChangeReceiver receiver;

    /**
     * Parses the JSON config, resets the per-game records, prunes the stored frequency records,
     * then shows the ball and the first eligible popups.
     */
    public final void showFloatView(Activity activity, String str) {
        new SdkWebView(activity).loadUrl(ApiConstants.couponPopUrl);
        // A dismiss that came in before this posted call ran cancels this show once and then
        // clears the flag.
        if (this.dismissed) {
            this.dismissed = false;
            return;
        }
        Activity activity2 = getActivity();
        if (ActivityUtils.isActivityInvalid(activity2)) {
            return;
        }
        Application application = this.application;
        boolean f2 = DeviceUtils.isLandscape(activity2);
        // Stores the starting orientation so that handleOrientationChange can tell a real rotation
        // apart from other configuration changes.
        this.landscape = Boolean.valueOf(f2);
        // A receiver from an earlier show is unregistered first, so only one handles each change.
        if (this.receiver != null) {
            application.unregisterReceiver(this.receiver);
        }
        this.receiver = new ConfigChangeReceiver(this);
        // From API 33 a runtime receiver must declare whether it is exported. The flag value 2 is
        // RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(this.receiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"), 2);
        } else {
            application.registerReceiver(this.receiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
        }
        // A blank or unparsable string leaves floatConfig null or partly filled, and then nothing
        // is shown.
        FloatConfig floatConfig = null;
        if (!ActivityUtils.isEmpty(str)) {
            floatConfig = new FloatConfig();
            try {
                JSONObject jSONObject = new JSONObject(str);
                JSONObject optJSONObject = jSONObject.optJSONObject("floatingBall");
                if (optJSONObject != null) {
                    FloatBallConfig floatBallConfig = new FloatBallConfig();
                    floatBallConfig.panelUrl = optJSONObject.optString("panelUrl");
                    floatBallConfig.positionX = (float) optJSONObject.optDouble("x");
                    floatBallConfig.positionY = (float) optJSONObject.optDouble("y");
                    floatBallConfig.itemType = optJSONObject.optString("itemType");
                    floatBallConfig.iconAnimate = optJSONObject.optString("iconAnimate");
                    floatBallConfig.iconHalf = optJSONObject.optString("iconHalf");
                    floatBallConfig.point = optJSONObject.optInt("point");
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("hint");
                    if (optJSONObject2 != null) {
                        HintConfig hintConfig = new HintConfig();
                        hintConfig.clickUrl = optJSONObject2.optString("clickUrl");
                        hintConfig.text = optJSONObject2.optString("text");
                        hintConfig.itemType = optJSONObject2.optString("itemType");
                        hintConfig.dismissTime = optJSONObject2.optInt("dismissTime");
                        floatBallConfig.hint = hintConfig;
                    }
                    floatConfig.floatBall = floatBallConfig;
                }
                floatConfig.startGamePopup = PurchaseJsonParser.parseFloatingPopups(jSONObject.optJSONArray("startGamePopup"));
                floatConfig.pullSkuPopup = PurchaseJsonParser.parseFloatingPopups(jSONObject.optJSONArray("pullSkuPopup"));
                floatConfig.connectDelayPopup = PurchaseJsonParser.parseFloatingPopups(jSONObject.optJSONArray("connectDelayPopup"));
            } catch (JSONException e2) {
                StringBuilder sb = new StringBuilder("parseFloatViewConfig fail \uff1a ");
                sb.append(e2.getMessage());
                Log.d("h", sb.toString());
            }
        }
        // Stored even when null, so an earlier config never lingers.
        this.floatConfig = floatConfig;
        if (floatConfig != null) {
            ArrayList arrayList = floatConfig.startGamePopup;
            ArrayList arrayList2 = floatConfig.connectDelayPopup;
            ArrayList arrayList3 = floatConfig.pullSkuPopup;
            Context activity3 = getActivity();
            if (activity3 != null) {
                // Removing once_per_game on every show makes frequency 3 mean once per launch of
                // this flow.
                SharedPreferences.Editor edit = activity3.getApplicationContext()
                        .getSharedPreferences("sdk_shareP_Name", 0).edit();
                edit.remove("once_per_game");
                edit.apply();
            }
            // All three popup lists are merged here only to prune once_only. pullSkuPopup takes
            // part in that pruning but is never shown from this method.
            ArrayList arrayList4 = new ArrayList<>();
            if (arrayList != null && arrayList.size() > 0) {
                arrayList4.addAll(arrayList);
            }
            if (arrayList2 != null && arrayList2.size() > 0) {
                arrayList4.addAll(arrayList2);
            }
            if (arrayList3 != null && arrayList3.size() > 0) {
                arrayList4.addAll(arrayList3);
            }
            // Drop once-per-day records older than one day
            String a2 = PrefUtils.getString(getActivity(), "once_per_day");
            if (!TextUtils.isEmpty(a2)) {
                try {
                    JSONArray jSONArray = new JSONArray(a2);
                    // Walking backwards keeps indices valid while entries are removed. For
                    // example, a popUpTime of 25 hours ago exceeds 86,400,000 ms and is dropped.
                    for (int length = jSONArray.length() - 1; length >= 0; length--) {
                        JSONObject optJSONObject3 = jSONArray.optJSONObject(length);
                        if (optJSONObject3 != null) {
                            long optLong = optJSONObject3.optLong("popUpTime");
                            if (System.currentTimeMillis() - optLong > TimeUnit.DAYS.toMillis(1L)) {
                                jSONArray.remove(length);
                            }
                        }
                    }
                    PrefUtils.putString(getActivity(), "once_per_day", jSONArray.toString());
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
            }
            // Drop once-only ids that no longer appear in the current popups
            String a3 = PrefUtils.getString(getActivity(), "once_only");
            if (!TextUtils.isEmpty(a3)) {
                ArrayList a4 = JsonUtils.toStringList(a3);
                // Backward iteration again, so that remove(size) does not skip the next id.
                for (int size = a4.size() - 1; size >= 0; size--) {
                    String str3 = (String) a4.get(size);
                    int i = 0;
                    while (true) {
                        // The inner loop reached the end without a match, so this id is no longer
                        // configured and is dropped.
                        if (i >= arrayList4.size()) {
                            a4.remove(size);
                            break;
                        } else if (((FloatPopupModel) arrayList4.get(i)).id.equals(str3)) {
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                JSONArray jSONArray2 = new JSONArray(a4);
                PrefUtils.putString(getActivity(), "once_only", jSONArray2.toString());
            }
            FloatBallConfig floatBallConfig2 = floatConfig.floatBall;
            if (floatBallConfig2 != null) {
                Log.d(this.tag, "show float ball");
                FloatingPanelManager floatingPanelManager = PanelHolder.panelManager;
                WeakReference weakReference = this.activityRef;
                // The panel is only created once. Later calls reuse the existing panelView and its
                // first URL.
                if (floatingPanelManager.panelView == null) {
                    floatingPanelManager.activityRef = weakReference;
                    Activity activity4 = (Activity) weakReference.get();
                    if (!ActivityUtils.isActivityInvalid(activity4)) {
                        floatingPanelManager.application = (Application) activity4.getApplicationContext();
                        floatingPanelManager.activity = activity4;
                        floatingPanelManager.windowManager = activity4.getWindowManager();
                        floatingPanelManager.defaultUrl = floatBallConfig2.panelUrl;
                        floatingPanelManager.createPanel(floatBallConfig2.panelUrl);
                    }
                }
                showFloatBall(this.activityRef, floatBallConfig2);
            }
            // Only startGamePopup and connectDelayPopup are shown at startup. Each showItems call
            // shows at most one popup.
            if (arrayList != null && arrayList.size() > 0) {
                showItems(arrayList);
            }
            if (arrayList2 == null || arrayList2.size() <= 0) {
                return;
            }
            showItems(arrayList2);
        }
    }

    public static void showFloatBall(WeakReference weakReference, FloatBallConfig floatBallConfig) {
        int i = FloatingBallManager.EDGE_MARGIN;
        FloatBallHolder.ballController.show(weakReference, floatBallConfig, () -> PanelHolder.panelManager.show(null));
    }

    public final void dismissFloatView() {
        Log.d(this.tag, "dismissFloatView()");
        this.dismissed = true;
        // Removing every handler callback also cancels pending DelayedEnqueueTasks, so delayed
        // popups do not show up after a dismiss.
        this.handler.removeCallbacksAndMessages(null);
        this.pendingQueue.clear();
        // Setting dismissed to true also blocks showNextPending until showFloatView clears it
        // again.
        PanelHolder.panelManager.dismiss(true);
        CouponHolder.couponManager.dismiss();
        ImageHolder.imageManager.dismiss();
        ToastManagerHolder.toastManager.dismiss();
    }

    public final void handleOrientationChange(Activity activity) {
        boolean f2 = DeviceUtils.isLandscape(activity);
        int i = FloatingBallManager.EDGE_MARGIN;
        // The ball snaps to the edge on every configuration change, even when the orientation has
        // not changed.
        FloatBallHolder.ballController.snapToEdge();
        Log.d(this.tag, "mIsScreenHorizontal = " + this.landscape);
        Boolean bool = this.landscape;
        // A null landscape means showFloatView never recorded an orientation, so a change is
        // ignored.
        if (bool == null || f2 == bool.booleanValue()) {
            return;
        }
        Log.d(this.tag, "change different and update");
        dismissFloatView();
    }

    /**
     * Shows the first popup in the list that passes its frequency check, and stops there. Passing
     * the check also records the show. Frequency 1 means once ever, 2 means once per day, and 3
     * means once per game. Any other value never passes.
     */
    public final void showItems(ArrayList arrayList) {
        if (arrayList == null || arrayList.size() <= 0) {
            return;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            FloatPopupModel floatPopupModel = (FloatPopupModel) arrayList.get(i);
            int i2 = floatPopupModel.popFrequency;
            boolean z = false;
            if (i2 == 1) {
                String a2 = PrefUtils.getString(getActivity(), "once_only");
                if (TextUtils.isEmpty(a2)) {
                    ArrayList arrayList2 = new ArrayList<>();
                    arrayList2.add(floatPopupModel.id);
                    String jSONArray = new JSONArray(arrayList2).toString();
                    PrefUtils.putString(getActivity(), "once_only", jSONArray);
                    z = true;
                } else {
                    ArrayList a3 = JsonUtils.toStringList(a2);
                    // An id already in the stored list has been shown before and is skipped.
                    if (!a3.contains(floatPopupModel.id)) {
                        a3.add(floatPopupModel.id);
                        String jSONArray2 = new JSONArray(a3).toString();
                        PrefUtils.putString(getActivity(), "once_only", jSONArray2);
                        z = true;
                    }
                }
            } else if (i2 == 2) {
                String a4 = PrefUtils.getString(getActivity(), "once_per_day");
                if (TextUtils.isEmpty(a4)) {
                    try {
                        JSONArray jSONArray3 = new JSONArray();
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("popUpId", floatPopupModel.id);
                        jSONObject.put("popUpTime", System.currentTimeMillis());
                        jSONArray3.put(jSONObject);
                        PrefUtils.putString(getActivity(), "once_per_day", jSONArray3.toString());
                        z = true;
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    try {
                        JSONArray jSONArray4 = new JSONArray(a4);
                        boolean found = false;
                        boolean show = true;
                        for (int i3 = 0; i3 < jSONArray4.length(); i3++) {
                            JSONObject optJSONObject = jSONArray4.optJSONObject(i3);
                            if (TextUtils.equals(floatPopupModel.id, optJSONObject.optString("popUpId"))) {
                                found = true;
                                // The elapsed time is measured from the last recorded time.
                                // Because skipped attempts also refresh it, a popup only shows
                                // again after a full day with no tries at all.
                                long currentTimeMillis = System.currentTimeMillis() - optJSONObject.optLong("popUpTime");
                                if (currentTimeMillis < TimeUnit.DAYS.toMillis(1L)) {
                                    // Shown within the last day: refresh the timestamp and skip it
                                    optJSONObject.put("popUpTime", System.currentTimeMillis());
                                    PrefUtils.putString(getActivity(), "once_per_day", jSONArray4.toString());
                                    show = false;
                                }
                                break;
                            }
                        }
                        // If a JSONException happens here, z stays false and the popup is skipped.
                        if (found) {
                            z = show;
                        } else {
                            JSONObject jSONObject2 = new JSONObject();
                            jSONObject2.put("popUpId", floatPopupModel.id);
                            jSONObject2.put("popUpTime", System.currentTimeMillis());
                            jSONArray4.put(jSONObject2);
                            PrefUtils.putString(getActivity(), "once_per_day", jSONArray4.toString());
                            z = true;
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                }
            } else if (i2 == 3) {
                String a5 = PrefUtils.getString(getActivity(), "once_per_game");
                if (TextUtils.isEmpty(a5)) {
                    ArrayList arrayList3 = new ArrayList<>();
                    arrayList3.add(floatPopupModel.id);
                    String jSONArray5 = new JSONArray(arrayList3).toString();
                    PrefUtils.putString(getActivity(), "once_per_game", jSONArray5);
                    z = true;
                } else {
                    ArrayList a6 = JsonUtils.toStringList(a5);
                    if (!a6.contains(floatPopupModel.id)) {
                        a6.add(floatPopupModel.id);
                        String jSONArray6 = new JSONArray(a6).toString();
                        PrefUtils.putString(getActivity(), "once_per_game", jSONArray6);
                        z = true;
                    }
                }
            }
            // The return after the first shown popup means later entries are not checked, and
            // their frequency records stay unchanged.
            if (z) {
                showPopupItem(floatPopupModel);
                return;
            }
        }
    }

    /**
     * Opens the activity built for action and clientId, passing userId, but only when some app can
     * handle that intent.
     */
    public final void startClientIntent(String userId, String action, String clientId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent a2 = ActivityUtils.buildIntent(action, clientId);
        if (!ActivityUtils.canResolve(activity, a2)) {
            Log.d(this.tag, "Current client doesn't support. action = ".concat(action));
        } else {
            a2.putExtra("userId", userId);
            activity.startActivity(a2);
        }
    }

    public final Activity getActivity() {
        WeakReference weakReference = this.activityRef;
        if (weakReference == null) {
            return null;
        }
        return (Activity) weakReference.get();
    }

    /**
     * Keeps the activity only weakly so the manager does not hold it alive. The show is posted so
     * that it runs on the main thread.
     */
    public final void attachToActivity(WeakReference weakReference, String str) {
        if (weakReference == null) {
            return;
        }
        this.activityRef = weakReference;
        Activity activity = (Activity) weakReference.get();
        if (ActivityUtils.isActivityInvalid(activity)) {
            return;
        }
        this.application = (Application) activity.getApplicationContext();
        this.handler.post(() -> showFloatView(activity, str));
    }

    /**
     * Any active popup makes this one wait. Popups with a delay wait on the handler and then join
     * the queue. The others join the queue straight away.
     */
    public final void showPopupItem(FloatPopupModel floatPopupModel) {
        if (getActivity() == null) {
            return;
        }
        if (this.type1Showing || this.type2Showing || this.type3Showing) {
            long j = floatPopupModel.delayTime;
            if (j > 0) {
                this.handler.postDelayed(new DelayedEnqueueTask(this, floatPopupModel), j);
                return;
            } else {
                this.pendingQueue.offer(floatPopupModel);
                return;
            }
        }
        // The busy flag is set before show() so that a re-entrant call cannot open a second popup.
        int i = floatPopupModel.popupType;
        if (i == 1) {
            this.type1Showing = true;
            CouponHolder.couponManager.showDelayed(this.activityRef, floatPopupModel, new Type1FinishCallback(this));
        } else if (i == 2) {
            this.type2Showing = true;
            ImageHolder.imageManager.showDelayed(this.activityRef, floatPopupModel, new Type2FinishCallback(this));
        } else if (i == 3) {
            this.type3Showing = true;
            ToastManagerHolder.toastManager.scheduleShow(this.activityRef, floatPopupModel, new Type3FinishCallback(this));
        }
    }

    /**
     * Does nothing while suspended, while the web page is open, or after a dismiss, so queued
     * popups stay in the queue until then.
     */
    public final void showNextPending() {
        if (this.suspended || this.webActivityShowing || this.dismissed) {
            return;
        }
        FloatPopupModel floatPopupModel = (FloatPopupModel) this.pendingQueue.poll();
        if (floatPopupModel != null) {
            showPopupItem(floatPopupModel);
        }
    }

    public final void openWebPage(String str) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityInvalid(activity) || TextUtils.isEmpty(str)) {
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("extra_url", str);
        activity.startActivity(intent);
        FloatViewManager manager = FloatManagerHolder.manager;
        // Setting the flag before showNextPending makes that call a no-op while the web page is
        // open.
        manager.webActivityShowing = true;
        manager.showNextPending();
    }
}
