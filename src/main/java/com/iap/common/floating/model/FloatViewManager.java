/*
 * Coordinates a floating ball, its panel and three kinds of popups over one weakly held host
 * activity. attachToActivity stores the activity and posts showFloatView to the main-looper
 * handler. showFloatView parses the JSON config, registers a configuration receiver, prunes stored
 * frequency records, shows the ball and offers popups through showItems. showItems picks the first
 * popup whose frequency rule allows it and hands it to showPopupItem, which shows it at once or
 * queues it while another popup is up. Each type's finish callback clears its flag and calls
 * showNextPending, which pulls the next queued popup unless suspended, a web page is open, or the
 * manager was dismissed.
 */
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

public final class FloatViewManager {
    /**
     * Set by dismissFloatView. It blocks showNextPending, and the next showFloatView call only
     * clears it and returns.
     */
    public boolean dismissed;
    /**
     * While true, showNextPending and DelayedEnqueueTask leave queued popups waiting.
     */
    public boolean suspended = false;

    public final String tag = FloatViewManager.class.getSimpleName();
    /**
     * Main-looper handler: showFloatView and delayed enqueues run on it, and dismissFloatView
     * removes all of its pending callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * FIFO of popups waiting while another popup is up. showPopupItem and DelayedEnqueueTask fill
     * it, and showNextPending drains it one entry per call.
     */
    public final LinkedList pendingQueue = new LinkedList<>();
    /**
     * Set by openWebPage; while it is true, showNextPending shows nothing.
     */
    public boolean webActivityShowing = false;
    /**
     * showPopupItem starts a popup only when all three type flags are false, then sets the one for
     * that popup's type; the matching finish callback clears it.
     */
    public boolean type1Showing = false;
    public boolean type2Showing = false;
    public boolean type3Showing = false;
    /**
     * Orientation recorded at the last showFloatView. It is null before that, and
     * handleOrientationChange compares against it.
     */
    public Boolean landscape;
    public FloatConfig floatConfig;
    /**
     * Held weakly so the host activity can be collected; getActivity returns null once it is.
     */
    public WeakReference activityRef;
    public Application application;
    /**
     * Receiver currently registered on the application context, or null when none is registered.
     */
    public ConfigChangeReceiver receiver;

    public final void showFloatView(Activity activity, String configJson) {
        // A web view for the coupon page URL is created and starts loading on every call, before
        // the dismissed check.
        new SdkWebView(activity).loadUrl(ApiConstants.couponPopUrl);
        // A call right after dismissFloatView only clears the flag and returns; the call after
        // that proceeds normally.
        if (this.dismissed) {
            this.dismissed = false;
            return;
        }
        Activity hostActivity = getActivity();
        if (ActivityUtils.isActivityInvalid(hostActivity)) {
            return;
        }
        // Recorded so a later configuration broadcast can tell whether the orientation actually
        // changed.
        this.landscape = DeviceUtils.isLandscape(hostActivity);
        // A receiver from an earlier show is unregistered first, so only one handles each change.
        if (this.receiver != null) {
            application.unregisterReceiver(this.receiver);
        }
        this.receiver = new ConfigChangeReceiver(this);
        // From API 33 a runtime receiver must declare whether it is exported; this one is
        // registered as RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(this.receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED),
                    Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(this.receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }
        // For a null or empty configJson, floatConfig stays null and nothing after the assignment
        // runs. A JSON error leaves whatever parts were filled before it.
        FloatConfig floatConfig = null;
        if (!ActivityUtils.isEmpty(configJson)) {
            floatConfig = new FloatConfig();
            try {
                JSONObject config = new JSONObject(configJson);
                JSONObject ball = config.optJSONObject("floatingBall");
                if (ball != null) {
                    FloatBallConfig floatBallConfig = new FloatBallConfig();
                    // Missing keys take the org.json defaults: an empty string from optString, NaN
                    // from optDouble and 0 from optInt.
                    floatBallConfig.panelUrl = ball.optString("panelUrl");
                    floatBallConfig.positionX = (float) ball.optDouble("x");
                    floatBallConfig.positionY = (float) ball.optDouble("y");
                    floatBallConfig.itemType = ball.optString("itemType");
                    floatBallConfig.iconAnimate = ball.optString("iconAnimate");
                    floatBallConfig.iconHalf = ball.optString("iconHalf");
                    floatBallConfig.point = ball.optInt("point");
                    JSONObject hint = ball.optJSONObject("hint");
                    if (hint != null) {
                        HintConfig hintConfig = new HintConfig();
                        hintConfig.clickUrl = hint.optString("clickUrl");
                        hintConfig.text = hint.optString("text");
                        hintConfig.itemType = hint.optString("itemType");
                        hintConfig.dismissTime = hint.optInt("dismissTime");
                        floatBallConfig.hint = hintConfig;
                    }
                    floatConfig.floatBall = floatBallConfig;
                }
                floatConfig.startGamePopup = PurchaseJsonParser.parseFloatingPopups(config.optJSONArray("startGamePopup"));
                floatConfig.pullSkuPopup = PurchaseJsonParser.parseFloatingPopups(config.optJSONArray("pullSkuPopup"));
                floatConfig.connectDelayPopup = PurchaseJsonParser.parseFloatingPopups(config.optJSONArray("connectDelayPopup"));
            } catch (JSONException e) {
                Log.d("h", "parseFloatViewConfig fail \uff1a " + e.getMessage());
            }
        }
        this.floatConfig = floatConfig;
        if (floatConfig != null) {
            ArrayList startGamePopups = floatConfig.startGamePopup;
            ArrayList connectDelayPopups = floatConfig.connectDelayPopup;
            ArrayList pullSkuPopups = floatConfig.pullSkuPopup;
            Context context = getActivity();
            if (context != null) {
                // The once_per_game record is cleared on every config load, so frequency-3 popups
                // can appear again after each load.
                SharedPreferences.Editor edit = context.getApplicationContext()
                        .getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit();
                edit.remove("once_per_game");
                edit.apply();
            }
            // allPopups gathers every configured popup, including pullSkuPopup; below it is used
            // only to prune once_only ids.
            ArrayList allPopups = new ArrayList<>();
            if (startGamePopups != null && startGamePopups.size() > 0) {
                allPopups.addAll(startGamePopups);
            }
            if (connectDelayPopups != null && connectDelayPopups.size() > 0) {
                allPopups.addAll(connectDelayPopups);
            }
            if (pullSkuPopups != null && pullSkuPopups.size() > 0) {
                allPopups.addAll(pullSkuPopups);
            }
            // Drop once-per-day records older than one day
            String oncePerDay = PrefUtils.getString(getActivity(), "once_per_day");
            if (!TextUtils.isEmpty(oncePerDay)) {
                try {
                    JSONArray records = new JSONArray(oncePerDay);
                    // Iterates backward so remove(i) does not shift entries still to be checked.
                    // Example: a record shown 25 hours ago is removed, while one shown 23 hours
                    // ago stays.
                    for (int i = records.length() - 1; i >= 0; i--) {
                        JSONObject record = records.optJSONObject(i);
                        if (record != null) {
                            long popUpTime = record.optLong("popUpTime");
                            if (System.currentTimeMillis() - popUpTime > TimeUnit.DAYS.toMillis(1L)) {
                                records.remove(i);
                            }
                        }
                    }
                    // The array is written back even when no record was removed.
                    PrefUtils.putString(getActivity(), "once_per_day", records.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Drop once-only ids that no longer appear in the current popups
            String onceOnly = PrefUtils.getString(getActivity(), "once_only");
            if (!TextUtils.isEmpty(onceOnly)) {
                ArrayList shownIds = JsonUtils.toStringList(onceOnly);
                // Backward iteration again, so that remove(index) does not skip the next id.
                for (int index = shownIds.size() - 1; index >= 0; index--) {
                    String shownId = (String) shownIds.get(index);
                    // i walks allPopups: a match keeps the stored id, and reaching the end without
                    // a match drops it. Example: stored [a, b] with popups [b, c] becomes [b].
                    int i = 0;
                    while (true) {
                        if (i >= allPopups.size()) {
                            shownIds.remove(index);
                            break;
                        } else if (((FloatPopupModel) allPopups.get(i)).id.equals(shownId)) {
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                // Written as a JSON string array, the same form showItems reads back through
                // JsonUtils.toStringList.
                PrefUtils.putString(getActivity(), "once_only", new JSONArray(shownIds).toString());
            }
            FloatBallConfig ballConfig = floatConfig.floatBall;
            // The panel is created only while panelView is null, so at most once until it is
            // cleared elsewhere; the ball is shown on every load.
            if (ballConfig != null) {
                Log.d(this.tag, "show float ball");
                FloatingPanelManager panelManager = PanelHolder.panelManager;
                WeakReference activityRef = this.activityRef;
                if (panelManager.panelView == null) {
                    panelManager.activityRef = activityRef;
                    Activity panelActivity = (Activity) activityRef.get();
                    if (!ActivityUtils.isActivityInvalid(panelActivity)) {
                        panelManager.application = (Application) panelActivity.getApplicationContext();
                        panelManager.activity = panelActivity;
                        panelManager.windowManager = panelActivity.getWindowManager();
                        panelManager.defaultUrl = ballConfig.panelUrl;
                        panelManager.createPanel(ballConfig.panelUrl);
                    }
                }
                showFloatBall(this.activityRef, ballConfig);
            }
            // Only start-game and connect-delay popups are offered here, and each showItems call
            // shows at most one of them.
            if (startGamePopups != null && startGamePopups.size() > 0) {
                showItems(startGamePopups);
            }
            if (connectDelayPopups == null || connectDelayPopups.size() <= 0) {
                return;
            }
            showItems(connectDelayPopups);
        }
    }

    /**
     * Shows the ball for the given activity, passing a callback that opens the shared panel with
     * show(null).
     */
    public static void showFloatBall(WeakReference activityRef, FloatBallConfig ballConfig) {
        FloatBallHolder.ballController.show(activityRef, ballConfig, () -> PanelHolder.panelManager.show(null));
    }

    /**
     * Removing the handler callbacks also cancels pending DelayedEnqueueTask runs and any
     * not-yet-run showFloatView post. Clearing the queue and setting dismissed keeps
     * showNextPending from showing more. The ball is not hidden here; ConfigChangeReceiver hides
     * it separately.
     */
    public final void dismissFloatView() {
        Log.d(this.tag, "dismissFloatView()");
        this.dismissed = true;
        this.handler.removeCallbacksAndMessages(null);
        this.pendingQueue.clear();
        PanelHolder.panelManager.dismiss(true);
        CouponHolder.couponManager.dismiss();
        ImageHolder.imageManager.dismiss();
        ToastManagerHolder.toastManager.dismiss();
    }

    /**
     * The ball snaps to an edge on every configuration change. Popups are dismissed only when the
     * orientation differs from the one stored at show time. Example: shown in portrait (false) and
     * rotated to landscape (true), the values differ and dismissFloatView runs. The stored value
     * is not updated here.
     */
    public final void handleOrientationChange(Activity activity) {
        boolean isLandscape = DeviceUtils.isLandscape(activity);
        FloatBallHolder.ballController.snapToEdge();
        Log.d(this.tag, "mIsScreenHorizontal = " + this.landscape);
        Boolean landscape = this.landscape;
        if (landscape == null || isLandscape == landscape.booleanValue()) {
            return;
        }
        Log.d(this.tag, "change different and update");
        dismissFloatView();
    }

    /**
     * Walks popups in list order and shows only the first one its frequency rule allows.
     * popFrequency 1 uses once_only, 2 uses once_per_day and 3 uses once_per_game, which
     * showFloatView clears on each load. Any other value never shows. A record is written as soon
     * as a popup is chosen, before showPopupItem runs, so it counts as shown even if showPopupItem
     * returns for lack of an activity.
     */
    public final void showItems(ArrayList popups) {
        if (popups == null || popups.size() <= 0) {
            return;
        }
        for (int i = 0; i < popups.size(); i++) {
            FloatPopupModel popup = (FloatPopupModel) popups.get(i);
            int frequency = popup.popFrequency;
            boolean due = false;
            if (frequency == 1) {
                String onceOnly = PrefUtils.getString(getActivity(), "once_only");
                if (TextUtils.isEmpty(onceOnly)) {
                    ArrayList shownIds = new ArrayList<>();
                    shownIds.add(popup.id);
                    PrefUtils.putString(getActivity(), "once_only", new JSONArray(shownIds).toString());
                    due = true;
                } else {
                    ArrayList shownIds = JsonUtils.toStringList(onceOnly);
                    if (!shownIds.contains(popup.id)) {
                        shownIds.add(popup.id);
                        PrefUtils.putString(getActivity(), "once_only", new JSONArray(shownIds).toString());
                        due = true;
                    }
                }
            } else if (frequency == 2) {
                String oncePerDay = PrefUtils.getString(getActivity(), "once_per_day");
                if (TextUtils.isEmpty(oncePerDay)) {
                    try {
                        JSONArray records = new JSONArray();
                        JSONObject record = new JSONObject();
                        record.put("popUpId", popup.id);
                        record.put("popUpTime", System.currentTimeMillis());
                        records.put(record);
                        PrefUtils.putString(getActivity(), "once_per_day", records.toString());
                        due = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONArray records = new JSONArray(oncePerDay);
                        boolean found = false;
                        boolean show = true;
                        for (int j = 0; j < records.length(); j++) {
                            JSONObject record = records.optJSONObject(j);
                            if (TextUtils.equals(popup.id, record.optString("popUpId"))) {
                                found = true;
                                long elapsed = System.currentTimeMillis() - record.optLong("popUpTime");
                                // Because each skipped attempt resets the time, a frequency-2
                                // popup stays hidden until a full day passes with no attempt. If a
                                // day or more has passed, the record is left unchanged and the
                                // popup shows.
                                if (elapsed < TimeUnit.DAYS.toMillis(1L)) {
                                    // Shown within the last day: refresh the timestamp and skip it
                                    record.put("popUpTime", System.currentTimeMillis());
                                    PrefUtils.putString(getActivity(), "once_per_day", records.toString());
                                    show = false;
                                }
                                break;
                            }
                        }
                        // If a JSONException happens here, due stays false and the popup is skipped.
                        if (found) {
                            due = show;
                        } else {
                            JSONObject record = new JSONObject();
                            record.put("popUpId", popup.id);
                            record.put("popUpTime", System.currentTimeMillis());
                            records.put(record);
                            PrefUtils.putString(getActivity(), "once_per_day", records.toString());
                            due = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (frequency == 3) {
                String oncePerGame = PrefUtils.getString(getActivity(), "once_per_game");
                if (TextUtils.isEmpty(oncePerGame)) {
                    ArrayList shownIds = new ArrayList<>();
                    shownIds.add(popup.id);
                    PrefUtils.putString(getActivity(), "once_per_game", new JSONArray(shownIds).toString());
                    due = true;
                } else {
                    ArrayList shownIds = JsonUtils.toStringList(oncePerGame);
                    if (!shownIds.contains(popup.id)) {
                        shownIds.add(popup.id);
                        PrefUtils.putString(getActivity(), "once_per_game", new JSONArray(shownIds).toString());
                        due = true;
                    }
                }
            }
            // Returning here means the remaining popups in the list are not considered on this
            // call, and they are not queued.
            if (due) {
                showPopupItem(popup);
                return;
            }
        }
    }

    /**
     * Starts an activity only when some component resolves the built intent; otherwise it only
     * logs. userId is passed as the "userId" extra.
     */
    public final void startClientIntent(String userId, String action, String clientId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = ActivityUtils.buildIntent(action, clientId);
        if (!ActivityUtils.canResolve(activity, intent)) {
            Log.d(this.tag, "Current client doesn't support. action = ".concat(action));
        } else {
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null both before attachToActivity and after the weakly held activity has been
     * collected.
     */
    public final Activity getActivity() {
        WeakReference activityRef = this.activityRef;
        if (activityRef == null) {
            return null;
        }
        return (Activity) activityRef.get();
    }

    /**
     * The reference is stored even when the activity is already invalid, but only a valid activity
     * sets application and posts showFloatView. Posting to the main-looper handler means
     * showFloatView always runs on the main thread.
     */
    public final void attachToActivity(WeakReference activityRef, String configJson) {
        if (activityRef == null) {
            return;
        }
        this.activityRef = activityRef;
        Activity activity = (Activity) activityRef.get();
        if (ActivityUtils.isActivityInvalid(activity)) {
            return;
        }
        this.application = (Application) activity.getApplicationContext();
        this.handler.post(() -> showFloatView(activity, configJson));
    }

    /**
     * While any popup type is up, the new popup is deferred. With delayTime > 0,
     * DelayedEnqueueTask queues it after that many milliseconds; otherwise it is queued now.
     * Example: delayTime 3000 while a coupon is showing joins the queue 3 s later. With nothing
     * showing, it starts at once and sets its type flag. A popupType outside 1 to 3 does nothing
     * and sets no flag.
     */
    public final void showPopupItem(FloatPopupModel popup) {
        if (getActivity() == null) {
            return;
        }
        if (this.type1Showing || this.type2Showing || this.type3Showing) {
            long delay = popup.delayTime;
            if (delay > 0) {
                this.handler.postDelayed(new DelayedEnqueueTask(this, popup), delay);
                return;
            } else {
                this.pendingQueue.offer(popup);
                return;
            }
        }
        int type = popup.popupType;
        if (type == 1) {
            this.type1Showing = true;
            CouponHolder.couponManager.showDelayed(this.activityRef, popup, new Type1FinishCallback(this));
        } else if (type == 2) {
            this.type2Showing = true;
            ImageHolder.imageManager.showDelayed(this.activityRef, popup, new Type2FinishCallback(this));
        } else if (type == 3) {
            this.type3Showing = true;
            ToastManagerHolder.toastManager.scheduleShow(this.activityRef, popup, new Type3FinishCallback(this));
        }
    }

    /**
     * Shows at most one popup per call; poll returns null on an empty queue, and then nothing
     * happens. The polled popup goes back through showPopupItem, so a busy flag can queue or delay
     * it again.
     */
    public final void showNextPending() {
        if (this.suspended || this.webActivityShowing || this.dismissed) {
            return;
        }
        FloatPopupModel popup = (FloatPopupModel) this.pendingQueue.poll();
        if (popup != null) {
            showPopupItem(popup);
        }
    }

    /**
     * Opens url in WebActivity and sets webActivityShowing on the shared manager, which keeps
     * showNextPending from showing queued popups.
     */
    public final void openWebPage(String url) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityInvalid(activity) || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("extra_url", url);
        activity.startActivity(intent);
        FloatViewManager manager = FloatManagerHolder.manager;
        manager.webActivityShowing = true;
        manager.showNextPending();
    }
}
