/*
 * Shows one draggable floating ball as an overlay in an activity's window, loads its icon with
 * Glide, and keeps it docked at the left or right screen edge. show builds window parameters from
 * the configured fractional position and attaches the view. It then shows the red point and hint
 * label, reports an exposure event, and schedules the entry animation one second later. The edge
 * methods compute three x targets (resting, fully off screen, mostly hidden) and animate the
 * window's x between them through updateLayoutPosition, which also moves y off a notch and keeps
 * it above the navigation bar. State lives in public fields that the click, drag and animator
 * listeners reach through the manager instance passed to them.
 */
package com.iap.common.floating;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.iap.common.floating.model.FloatBallConfig;
import com.iap.common.floating.model.HintConfig;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.DeviceUtils;
import com.iap.common.util.ImageLoadCallback;
import com.iap.common.util.ImageLoadCallbackSimple;
import com.iap.common.util.ImageLoadOptions;
import com.iap.sdk.billingclient.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FloatingBallManager {

    /**
     * Sizes are dp converted to pixels with the system display density and rounded to nearest; at
     * density 3.0, EDGE_MARGIN is (int)(15 + 0.5) = 15 px and BALL_SIZE is (int)(180 + 0.5) = 180
     * px. They are computed once, when the class is loaded.
     */
    public static final int EDGE_MARGIN = (int) (Resources.getSystem().getDisplayMetrics().density * 5.0F + 0.5F);
    public static final int BALL_SIZE = (int) (Resources.getSystem().getDisplayMetrics().density * 60.0F + 0.5F);
    /**
     * Subtracted from the usable height so that a ball whose top sits at the lowest allowed y
     * still fits above the navigation bar.
     */
    public static final int BALL_BOTTOM_INSET = BALL_SIZE;

    /**
     * Set by show; the ball view is built on this application context while the window manager
     * comes from the activity.
     */
    public Application appContext;
    public WindowManager windowManager;
    /**
     * Null while nothing is shown; show returns early while it is set and hide clears it, so each
     * manager attaches at most one ball.
     */
    public FloatBallView floatBall;
    public FloatBallConfig ballConfig;

    // Edge state stores
    public boolean onLeftEdge;
    /**
     * Replaced by every snap, entry or refresh; cancelAnimation can only stop the set currently
     * held here.
     */
    public AnimatorSet animatorSet;
    /**
     * Hint label width in px, subtracted from the right-edge targets so the ball plus the label
     * beside it stay on screen; 0 once the label is hidden.
     */
    public int labelWidth;
    /**
     * Window x targets for the current edge: restX fully visible with EDGE_MARGIN, expandedX just
     * off screen, hiddenX with one third of the ball visible. With BALL_SIZE 180, screen width
     * 1080 and no label, left gives 15, -180, -120 and right gives 885, 1080, 1020.
     */
    public int restX, expandedX, hiddenX;

    // Notch cache
    public int notchTop, notchBottom;
    /**
     * Set by hideLabel so that a later entry animation uses a label width of 0.
     */
    public boolean labelHidden;
    /**
     * Written by FloatBallView on each drag move.
     */
    public boolean dragging;
    public int counter;

    /**
     * Display the floating sprite on the screen.
     *
     * @param activityRef Activity
     * @param config Floating sprite configuration
     * @param action Click operation
     */
    public final void show(final WeakReference<Activity> activityRef, final FloatBallConfig config, final Runnable action) {
        // Returning while a ball exists keeps a second call from adding another view to the
        // window.
        if (floatBall != null) {
            return;
        }

        Activity activity = activityRef.get();
        // For an activity that ActivityUtils reports invalid, the manager is left unchanged and
        // nothing is shown.
        if (ActivityUtils.isActivityInvalid(activity)) return;

        appContext = (Application) activity.getApplicationContext();
        ballConfig = config;

        windowManager = activity.getWindowManager();
        // buildLayoutParams sets onLeftEdge from the configured x, so it has to run before the
        // view is constructed with that flag.
        WindowManager.LayoutParams paramsWindow = buildLayoutParams();
        floatBall = new FloatBallView(appContext, ballConfig, onLeftEdge);

        // Attach the ball to the window
        windowManager.addView(floatBall, paramsWindow);

        // Load the ball icon, falling back to the bundled default
        String iconUrl = ballConfig.iconAnimate;
        // An empty or null iconAnimate selects the bundled drawable, cached on disk as a resource;
        // otherwise the URL loads with the default options into a different callback type.
        if (TextUtils.isEmpty(iconUrl)) {
            Context context = floatBall.getContext();
            ImageView ballIcon = floatBall.floatBall;
            Glide.with(context).asBitmap().load(R.drawable.iap_float_ball_default)
                    .apply(ImageLoadOptions.defaultOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(new ImageLoadCallback(ballIcon));
        } else {
            Context context = floatBall.getContext();
            ImageView ballIcon = floatBall.floatBall;
            Glide.with(context).asBitmap().load(iconUrl).apply(ImageLoadOptions.defaultOptions)
                    .into(new ImageLoadCallbackSimple(ballIcon));
        }

        // Show the red point and the hint label
        showLabel();

        // Delay the entry animation
        floatBall.postDelayed(this::playEntryAnimation, 1000L);

        // Add listener
        floatBall.setOnClickListener(new BallClickHandler(this, action));
        // Both handlers receive this manager and work through its public fields and methods.
        floatBall.setOnDetectDragListener(new DragHandler(this));

        // One exposure event per show, with item type "Floating" when the config gives none; a
        // JSON failure only skips the report.
        JSONObject object = new JSONObject();
        try {
            String hintItemType = ballConfig.itemType;
            object.put("event_name", "cashier_item_exposure");
            object.put("item_type", TextUtils.isEmpty(hintItemType) ? "Floating" : hintItemType);
            BillingClientHolder.instance.reportEvent("cashier_item_exposure", object);
        } catch (JSONException ignored) { }
    }

    /**
     * Remove the shortcut button from the screen.
     */
    public final void hide() {
        // Cancelling first keeps animator updates from continuing to drive a view that is being
        // removed.
        cancelAnimation();

        if (floatBall != null) {
            // The view is removed only when attached and a window manager exists; either way the
            // reference is cleared so show can run again.
            if (floatBall.isAttachedToWindow() && windowManager != null) {
                windowManager.removeViewImmediate(floatBall);
            }
            floatBall = null;
        }
    }

    /**
     * Reset the position of the floating ball.
     */
    public final void refreshPosition() {
        if (floatBall == null) return;
        cancelAnimation();
        // Shows the full ball and hides the edge bar, recomputes the targets for the side the
        // current x is on, then places the window at expandedX, just off screen on that side, with
        // no animation.
        floatBall.setFloatBallVisibility(View.VISIBLE);
        floatBall.setEdgeBarVisibility(View.GONE);
        int screenWidth = DeviceUtils.getScreenWidth(appContext);
        ImageView edgeBar = floatBall.getEdgeBarView();
        WindowManager.LayoutParams paramsFloat = (WindowManager.LayoutParams) floatBall.getLayoutParams();
        FrameLayout.LayoutParams paramsEdge = (FrameLayout.LayoutParams) edgeBar.getLayoutParams();
        animatorSet  = new AnimatorSet();
        updateEdgeState(screenWidth, edgeBar, paramsFloat, paramsEdge);
        paramsFloat.x = expandedX;
        if (floatBall.isAttachedToWindow()) {
            windowManager.updateViewLayout(floatBall, paramsFloat);
        }
    }

    /**
     * Stop animation.
     */
    public final void cancelAnimation() {
        // Only a running set is cancelled; a finished or never-started one is left alone.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * Hide the hint label.
     */
    public final void hideLabel() {
        if (floatBall == null) return;
        // Acts only while the label is visible, so a second call, such as the delayed one from
        // showLabel, does nothing.
        if (floatBall.getLabelView() != null && floatBall.getLabelView().getVisibility() == View.VISIBLE) {
            floatBall.setFloatLabelVisibility(View.GONE);
            labelHidden = true;
            labelWidth = 0;
            // Right-edge targets subtract labelWidth, so re-snapping with it now 0 brings the ball
            // back against the edge; left-edge targets do not use labelWidth.
            if (!onLeftEdge) {
                snapToEdge();
            }
        }
    }

    /**
     * Display the red point and the hint label.
     */
    public final void showLabel() {
        if (floatBall == null) return;

        // Only point value 1 shows the red point, on the side away from the docked edge: the right
        // point on the left edge, the left point otherwise.
        if (ballConfig.point == 1) {
            (onLeftEdge ? floatBall.redPointRight : floatBall.redPointLeft).setVisibility(View.VISIBLE);
        }

        HintConfig hintConfig = ballConfig.hint;
        if (hintConfig != null) {
            floatBall.setFloatLabelVisibility(View.VISIBLE);
            floatBall.setBallLabelTxt(hintConfig.text);
            // postDelayed takes milliseconds, so a dismissTime of 3000 hides the label after 4000
            // ms.
            floatBall.postDelayed(this::hideLabel, hintConfig.dismissTime + 1000);

            // A separate exposure event for the hint, with item type "other" when the hint gives
            // none.
            JSONObject object = new JSONObject();
            try {
                String hintItemType = ballConfig.hint.itemType;
                object.put("event_name", "cashier_item_exposure");
                object.put("item_type", TextUtils.isEmpty(hintItemType) ? "other" : hintItemType);
                BillingClientHolder.instance.reportEvent("cashier_item_exposure", object);
            } catch (JSONException ignored) { }
        }
    }

    /**
     * Snap the ball to the nearest edge.
     */
    public final void snapToEdge() {
        if (floatBall == null) return;
        cancelAnimation();
        int screenWidth = DeviceUtils.getScreenWidth(appContext);
        View edgeBar = floatBall.getEdgeBarView();
        WindowManager.LayoutParams paramsFloat = (WindowManager.LayoutParams) floatBall.getLayoutParams();
        FrameLayout.LayoutParams paramsEdge = (FrameLayout.LayoutParams) edgeBar.getLayoutParams();
        animatorSet = new AnimatorSet();

        // This uses a fixed 300 px threshold instead of the screen midpoint used by
        // updateEdgeState.
        boolean pushToLeft = paramsFloat.x < 300;
        // Updated before the targets are set so later showLabel and hideLabel calls see the new
        // side.
        onLeftEdge = pushToLeft;
        // Keep a shown red point on the side facing the screen
        if (floatBall.redPointLeft.getVisibility() == View.VISIBLE || floatBall.redPointRight.getVisibility() == View.VISIBLE) {
            floatBall.redPointLeft.setVisibility(pushToLeft ? View.GONE : View.VISIBLE);
            floatBall.redPointRight.setVisibility(pushToLeft ? View.VISIBLE : View.GONE);
        }
        if (pushToLeft) {
            restX = EDGE_MARGIN;
            hiddenX = 2 * (expandedX = -BALL_SIZE) / 3;
            if (paramsEdge.gravity == Gravity.START) {
                paramsEdge.gravity = Gravity.END;
                edgeBar.animate().rotationBy(180f).start();
            }
        } else {
            restX = screenWidth - BALL_SIZE - EDGE_MARGIN - labelWidth;
            expandedX = screenWidth;
            hiddenX = screenWidth - BALL_SIZE / 3 - labelWidth;
            if (paramsEdge.gravity == Gravity.END) {
                paramsEdge.gravity = Gravity.START;
                edgeBar.animate().rotationBy(180f).start();
            }
        }

        // The animation starts at the off-screen expandedX, not the current x, so the first frame
        // moves the ball off screen and it then slides in to hiddenX; with no duration set,
        // ValueAnimator's default of 300 ms applies.
        ValueAnimator ballFly = ValueAnimator.ofInt(expandedX, hiddenX);
        ballFly.addListener(new EdgeAnimatorListener(this));
        ballFly.addUpdateListener(animation -> updateLayoutPosition(paramsFloat, animation));
        animatorSet.playSequentially(ballFly);
        animatorSet.start();
    }

    /**
     * Play the entry animation.
     */
    public final void playEntryAnimation() {
        if (floatBall == null) return;

        floatBall.setFloatBallVisibility(View.VISIBLE);
        floatBall.setEdgeBarVisibility(View.GONE);

        int screenWidth = DeviceUtils.getScreenWidth(appContext);
        ImageView edgeBar = floatBall.getEdgeBarView();
        // When iconHalf is set it is loaded into the edge bar with corners rounded by the d12
        // dimension; otherwise the edge bar keeps its current image.
        if (!TextUtils.isEmpty(ballConfig.iconHalf)) {
            Glide.with(appContext).load(ballConfig.iconHalf).apply(ImageLoadOptions.defaultOptions.transform(
                    new RoundedCorners(
                            appContext.getResources().getDimensionPixelSize(R.dimen.d12))
            )).into(edgeBar);
        }
        // Read from the label as laid out at this moment; labelHidden forces 0 so right-edge
        // targets hug the edge.
        labelWidth = labelHidden ? 0 : floatBall.getLabelView().getWidth();

        WindowManager.LayoutParams paramsFloat = (WindowManager.LayoutParams) floatBall.getLayoutParams();
        FrameLayout.LayoutParams paramsEdge = (FrameLayout.LayoutParams) edgeBar.getLayoutParams();
        animatorSet = new AnimatorSet();
        // Has to run before the animators below are built, because each captures the current
        // restX, expandedX or hiddenX as its range.
        updateEdgeState(screenWidth, edgeBar, paramsFloat, paramsEdge);

        // animation: Slide to the resting position
        ValueAnimator ballFlyIn = ValueAnimator.ofInt(paramsFloat.x, restX).setDuration(200L);
        ballFlyIn.addUpdateListener(animation -> updateLayoutPosition(paramsFloat, animation));

        // animation: After 1 second, move off the screen
        ValueAnimator ballPause = ValueAnimator.ofInt(restX, expandedX).setDuration(200L);
        ballPause.setStartDelay(1000L);
        ballPause.addUpdateListener(animation -> updateLayoutPosition(paramsFloat, animation));

        // animation: Come back to the half-hidden position at the edge
        ValueAnimator ballFlyOut = ValueAnimator.ofInt(expandedX, hiddenX).setDuration(200L);
        ballFlyOut.addListener(new BallAnimatorListener(this));
        ballFlyOut.addUpdateListener(animation -> updateLayoutPosition(paramsFloat, animation));

        // Create animation set
        animatorSet.playSequentially(ballFlyIn, ballPause, ballFlyOut);
        animatorSet.start();
    }



    public final void updateEdgeState(int screenWidth, ImageView edgeBar, WindowManager.LayoutParams paramsFloat, FrameLayout.LayoutParams paramsEdge) {
        // The split is the x at which the ball is centred: with width 1080 and BALL_SIZE 180 it is
        // (1080 - 180) / 2 = 450, so x 449 docks left and x 450 docks right.
        boolean pushToLeft = paramsFloat.x < ((screenWidth - BALL_SIZE) / 2F);

        if (pushToLeft) {
            restX = EDGE_MARGIN;
            hiddenX = 2 * (expandedX = -BALL_SIZE) / 3;
            // Gravity and the 180° rotation change together, so each side switch flips the edge
            // bar once and a repeated call on the same side leaves it as it is.
            if (paramsEdge.gravity == Gravity.START) {
                paramsEdge.gravity = Gravity.END;
                edgeBar.animate().rotationBy(180f).start();
            }
            onLeftEdge = true;
        } else {
            restX = screenWidth - BALL_SIZE - EDGE_MARGIN - labelWidth;
            expandedX = screenWidth;
            hiddenX = screenWidth - BALL_SIZE / 3 - labelWidth;
            if (paramsEdge.gravity == Gravity.END) {
                paramsEdge.gravity = Gravity.START;
                edgeBar.animate().rotationBy(180f).start();
            }
            onLeftEdge = false;
        }

        if (floatBall != null) {
            // Keep a shown red point on the side facing the screen
            if (floatBall.redPointLeft.getVisibility() == View.VISIBLE
                    || floatBall.redPointRight.getVisibility() == View.VISIBLE) {
                if (onLeftEdge) {
                    floatBall.redPointLeft.setVisibility(View.GONE);
                    floatBall.redPointRight.setVisibility(View.VISIBLE);
                } else {
                    floatBall.redPointLeft.setVisibility(View.VISIBLE);
                    floatBall.redPointRight.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void updateLayoutPosition(WindowManager.LayoutParams params, ValueAnimator val) {
        // The animated int becomes the window x; y is then adjusted and clamped before the layout
        // is pushed.
        params.x = (Integer) val.getAnimatedValue();

        // Notch handling runs only when DeviceUtils.isMiui is true and the cached or freshly read
        // notch property equals "1".
        if (DeviceUtils.isMiui(appContext)) {
            // The notch system property is read once and cached
            Boolean cachedNotch = DeviceUtils.miuiNotch;
            boolean hasMiuiNotch;
            if (cachedNotch != null) {
                hasMiuiNotch = cachedNotch;
            } else {
                hasMiuiNotch = TextUtils.equals(DeviceUtils.getSystemProperty("ro.miui.notch"), "1");
                DeviceUtils.miuiNotch = hasMiuiNotch;
            }
            if (hasMiuiNotch) {
                int posY = params.y;
                boolean noCutout = false;
                // Cutout bounds come from the first bounding rect and are queried again while
                // either cached bound is 0 or less; below Android Q nothing is queried and the
                // cached values are used as they are.
                if (notchTop <= 0 || notchBottom <= 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        DisplayCutout cutout = windowManager.getDefaultDisplay().getCutout();
                        if (cutout != null) {
                            List<Rect> rects = cutout.getBoundingRects();
                            if (rects != null && rects.size() > 0) {
                                notchTop = rects.get(0).top;
                                notchBottom = rects.get(0).bottom;
                            }
                        } else {
                            // With no cutout, noCutout skips the notch move and y stays as it is.
                            noCutout = true;
                        }
                    }
                }
                // Move the ball above the notch area
                if (!noCutout && posY >= notchTop && posY <= notchBottom) {
                    // With notch bounds 100 to 200, a y of 150 lies inside them and becomes 100 -
                    // 100 = 0.
                    posY = notchTop - 100;
                }
                params.y = posY;
            }
        }

        int screenHeight = DeviceUtils.getScreenHeight(appContext);
        Resources system = Resources.getSystem();
        int navBarId = system.getIdentifier("navigation_bar_height", "dimen", "android");
        // With a screen height of 2340, a navigation bar of 126 and BALL_SIZE 180, maxY is 2340 -
        // 126 - 180 = 2034; without that dimension resource no bar height is subtracted.
        int maxY = screenHeight - (navBarId != 0 ? system.getDimensionPixelSize(navBarId) : 0) - BALL_BOTTOM_INSET;
        if (params.y > maxY) {
            params.y = maxY;
        }

        // The layout is pushed only while attached, so frames arriving after removal do not reach
        // the window manager.
        if (floatBall != null && floatBall.isAttachedToWindow()) {
            windowManager.updateViewLayout(floatBall, params);
        }
    }



    /**
     * Create initialization parameters
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        int screenWidth = DeviceUtils.getScreenWidth(appContext);
        int screenHeight;

        final WindowManager.LayoutParams paramsWindow = new WindowManager.LayoutParams();
        paramsWindow.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        paramsWindow.format = PixelFormat.TRANSLUCENT;
        paramsWindow.gravity = Gravity.START | Gravity.TOP;

        // Initialize starting values on the XY axis
        if (ballConfig.positionX <= 0.5) {
            onLeftEdge = true;
            paramsWindow.x = EDGE_MARGIN;
        } else {
            onLeftEdge = false;
            paramsWindow.x = (int) (screenWidth * ballConfig.positionX - BALL_SIZE - EDGE_MARGIN);
        }
        // positionY of 0 or less starts below the status bar, 1 or more starts at the same bottom
        // limit updateLayoutPosition applies, and values between centre the ball on that fraction:
        // 0.5 on 2340 gives 1170 - 90 = 1080.
        if (ballConfig.positionY <= 0) {
            Resources system = Resources.getSystem();
            paramsWindow.y = system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"));
        } else if (ballConfig.positionY >= 1) {
            screenHeight = DeviceUtils.getScreenHeight(appContext);
            Resources system = Resources.getSystem();
            int navBarId = system.getIdentifier("navigation_bar_height", "dimen", "android");
            paramsWindow.y = screenHeight - (navBarId != 0 ? system.getDimensionPixelSize(navBarId) : 0) - BALL_BOTTOM_INSET;
        } else {
            screenHeight = DeviceUtils.getScreenHeight(appContext);
            paramsWindow.y = (int) (screenHeight * ballConfig.positionY) - BALL_BOTTOM_INSET / 2;
        }

        // These flags let the window extend over system bars and into the cutout's short edges;
        // FLAG_NOT_FOCUSABLE keeps key input with the activity's own window.
        paramsWindow.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            paramsWindow.setFitInsetsTypes(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            paramsWindow.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        paramsWindow.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        paramsWindow.width = WindowManager.LayoutParams.WRAP_CONTENT;
        paramsWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return paramsWindow;
    }
}
