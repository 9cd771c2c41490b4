/*
 * Floating ball widget: a frame holding the ball image, a text label, an edge bar and two red
 * dots, inflated from a left-side or right-side layout. Taps on the ball, label and edge bar are
 * routed to the FloatingBallManager carried by the stored click listener, and each tap reports a
 * click event through BillingClientHolder. The system touch slop separates taps from drags. A drag
 * moves the window of the manager's floatBall by the finger's delta, clamped to the screen.
 * Lifting the finger asks the manager to play its entry animation. This view writes the manager's
 * labelHidden, labelWidth, dragging and counter fields directly.
 */
package com.iap.common.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatBallConfig;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.util.DeviceUtils;
import com.iap.sdk.billingclient.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球
 *
 */
public final class FloatBallView extends FrameLayout {
    private static final String TAG = "FloatBallView";

    public final ImageView floatBall;
    public final View labelView;
    public final TextView labelTxt;
    public final ImageView edgeBar;
    public final ImageView redPointLeft;
    public final ImageView redPointRight;
    /**
     * Distance in pixels a finger must travel on either axis before the gesture is treated as a
     * drag.
     */
    public final int touchSlop;

    public BallClickListener clickListener;
    public DragListener dragListener;
    /**
     * Raw screen coordinates of the last down event or handled move. onTouchEvent advances them
     * after every move, so each move applies only the delta since the previous one.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Supplies itemType for ball and edge-bar events; onLabelClick reads its hint.
     */
    public final FloatBallConfig ballConfig;

    /**
     * Ball tap. With a listener set, the manager hides the label and refreshes the position, both
     * red dots on the manager's ball view are hidden, and then the optional action runs. The click
     * event is reported whether or not a listener is set, with item_status unfold; item_type falls
     * back to Floating when the config has none.
     */
    public final void onBallClick(View view) {
        BallClickListener listener = FloatBallView.this.clickListener;
        if (listener != null) {
            BallClickHandler handler = (BallClickHandler) listener;
            handler.controller.hideLabel();
            handler.controller.refreshPosition();
            FloatBallView ballView = handler.controller.floatBall;
            ballView.redPointLeft.setVisibility(View.GONE);
            ballView.redPointRight.setVisibility(View.GONE);
            Runnable action = handler.action;
            if (action != null) {
                action.run();
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            String itemType = ballConfig.itemType;
            jsonObject.put("event_name", "cashier_item_click");
            jsonObject.put("item_type", TextUtils.isEmpty(itemType) ? "Floating" : itemType);
            jsonObject.put("item_status", "unfold");
            BillingClientHolder.instance.reportEvent("cashier_item_click", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Label tap. The label is hidden first; hint.clickUrl opens only when the controller's config has a
     * hint.
     */
    public final void onLabelClick(View view) {
        setFloatLabelVisibility(View.GONE);
        BallClickListener listener = FloatBallView.this.clickListener;
        if (listener != null) {
            BallClickHandler handler = (BallClickHandler) listener;
            FloatingBallManager controller = handler.controller;
            // labelHidden and labelWidth are updated whether or not a hint exists. Only
            // refreshPosition and the panel depend on the hint.
            controller.labelHidden = true;
            controller.labelWidth = 0;
            if (controller.ballConfig.hint != null) {
                controller.refreshPosition();
                PanelHolder.panelManager.show(handler.controller.ballConfig.hint.clickUrl);
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the hint from this view's ballConfig, not the manager's. An empty itemType is
            // reported as other.
            String type = ballConfig.hint.itemType;
            jsonObject.put("event_name", "cashier_item_click");
            jsonObject.put("item_type", TextUtils.isEmpty(type) ? "other" : type);
            BillingClientHolder.instance.reportEvent("cashier_item_click", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Edge-bar tap asks the manager to play its entry animation. It reports the same click event
     * as a ball tap, but with item_status fold.
     */
    public final void onEdgeBarClick(View view) {
        BallClickListener listener = FloatBallView.this.clickListener;
        if (listener != null) {
            ((BallClickHandler) listener).controller.playEntryAnimation();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            String itemType = ballConfig.itemType;
            jsonObject.put("event_name", "cashier_item_click");
            jsonObject.put("item_type", TextUtils.isEmpty(itemType) ? "Floating" : itemType);
            jsonObject.put("item_status", "fold");
            BillingClientHolder.instance.reportEvent("cashier_item_click", jsonObject);
        } catch (JSONException e) {
        }
    }

    public FloatBallView(Context context, FloatBallConfig ballConfig, boolean onLeft) {
        super(context);
        this.ballConfig = ballConfig;
        // onLeft only picks which layout is inflated; both layouts are searched by the same ids
        // below.
        final int layoutId = onLeft ? R.layout.iap_floating_ball_left_view : R.layout.iap_floating_ball_right_view;
        inflate(getContext(), layoutId, this);
        floatBall = findViewById(R.id.float_ball);
        redPointLeft = findViewById(R.id.float_red_point_left);
        redPointRight = findViewById(R.id.float_red_point_right);
        labelView = findViewById(R.id.float_ball_label_view);
        labelTxt = findViewById(R.id.float_ball_label_txt);
        edgeBar = findViewById(R.id.edge_bar);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // These child listeners read clickListener at tap time, so a BallClickListener set later
        // through this view's setOnClickListener overload still takes effect.
        floatBall.setOnClickListener(this::onBallClick);
        labelTxt.setOnClickListener(this::onLabelClick);
        edgeBar.setOnClickListener(this::onEdgeBarClick);
    }


    public final View getLabelView() {
        return labelView;
    }

    public final ImageView getEdgeBarView() {
        return edgeBar;
    }


    /**
     * 只拦截超过touchSlop距离的拖拽事件，小于touchSlop距离的视为点击事件
     * @param event
     * @return
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // The down event records the start point but is not intercepted, so children still receive
        // it. A move beyond touchSlop on either axis returns true, and the rest of the gesture
        // then goes to onTouchEvent. For example, with a slop of 8 px a move of (5, 9) becomes a
        // drag, while (5, 8) stays a tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                if (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // 状态栏高度
                float rawTop = rawY - event.getY();
                Resources system = Resources.getSystem();
                // rawTop is the view's top on screen. When it already lies within the status bar
                // height, an upward move is dropped by pinning rawY to the previous y, so dy
                // becomes 0 while x still moves. Example: status bar 72 px, finger at raw y 100
                // with event y 40 gives a top of 60; moving up to 95 keeps rawY at 100.
                if (rawTop < system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"))) {
                    if (rawY < downRawY) {
                        rawY = downRawY;
                    }
                }
                // 导航栏高度
                float rawBottom = rawY + getHeight() - event.getY();
                int screenHeight = DeviceUtils.getScreenHeight(getContext());
                Resources systemResources = Resources.getSystem();
                int navigationBarId = systemResources.getIdentifier("navigation_bar_height", "dimen", "android");
                int navigationBarHeight = navigationBarId != 0 ? systemResources.getDimensionPixelSize(navigationBarId) : 0;
                // Same rule for the bottom. When the view's bottom passes the screen height minus
                // the navigation bar height (0 if that resource is missing), downward moves are
                // pinned. Example: screen 2400 and bar 126 give a limit of 2274.
                if (rawBottom > screenHeight - navigationBarHeight) {
                    if (rawY > downRawY) {
                        rawY = downRawY;
                    }
                }
                // Without a drag listener the move is still consumed and the start point still
                // advances, but nothing moves.
                if (dragListener != null) {
                    float dx = rawX - downRawX;
                    float dy = rawY - downRawY;
                    FloatingBallManager controller = ((DragHandler) dragListener).controller;
                    // Dragging forces the folded look off: the ball is shown, the edge bar is
                    // hidden, and the label is hidden with the same labelHidden and labelWidth
                    // updates a label tap makes.
                    if (controller.floatBall.getFloatBallVisibility() != View.VISIBLE) {
                        controller.floatBall.setFloatBallVisibility(View.VISIBLE);
                    }
                    if (controller.floatBall.getEdgeBarVisibility() == View.VISIBLE) {
                        controller.floatBall.setEdgeBarVisibility(View.GONE);
                    }
                    if (controller.floatBall.getFloatLabelVisibility() == View.VISIBLE) {
                        controller.floatBall.setFloatLabelVisibility(View.GONE);
                        controller.labelHidden = true;
                        controller.labelWidth = 0;
                    }
                    // These manager fields are written on every move, not only the first one.
                    controller.dragging = true;
                    controller.counter = 0;
                    controller.cancelAnimation();
                    View ballView = controller.floatBall;
                    if (ballView != null) {
                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) ballView.getLayoutParams();
                        // The delta is added and truncated to int, then clamped to the range 0 to
                        // screen size minus view size. Example: screen width 1080, ball width 150,
                        // x 1000 plus dx 20 gives 1020, clamped to 930. Each move's fractional
                        // part is lost, because the start point still advances by the full float
                        // delta.
                        layoutParams.x = (int) (layoutParams.x + dx);
                        layoutParams.y = (int) (layoutParams.y + dy);
                        int maxWidth = DeviceUtils.getScreenWidth(controller.appContext);
                        int maxHeight = DeviceUtils.getScreenHeight(controller.appContext);
                        if (layoutParams.x < 0) {
                            layoutParams.x = 0;
                        }
                        if (layoutParams.y < 0) {
                            layoutParams.y = 0;
                        }
                        if (controller.floatBall.getWidth() + layoutParams.x > maxWidth) {
                            layoutParams.x = maxWidth - controller.floatBall.getWidth();
                        }
                        if (controller.floatBall.getHeight() + layoutParams.y > maxHeight) {
                            layoutParams.y = maxHeight - controller.floatBall.getHeight();
                        }
                        controller.windowManager.updateViewLayout(controller.floatBall, layoutParams);
                    }
                }
                // The start point follows the finger, which may have been pinned above, so the
                // next move measures from here.
                downRawX = rawX;
                downRawY = rawY;
                // Moves always return true, so the superclass never sees them.
                return true;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP");
                // Finger lift plays the manager's entry animation, then falls through to the
                // superclass result.
                if (dragListener != null) {
                    ((DragHandler) dragListener).controller.playEntryAnimation();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public final int getFloatBallVisibility() {
        return floatBall.getVisibility();
    }

    public final void setFloatBallVisibility(int visibility) {
        floatBall.setVisibility(visibility);
    }

    public final int getEdgeBarVisibility() {
        return edgeBar.getVisibility();
    }
    
    public final void setEdgeBarVisibility(int visibility) {
        edgeBar.setVisibility(visibility);
    }

    /**
     * The visibility toggled here is that of labelView, not labelTxt.
     */
    public final int getFloatLabelVisibility() {
        return labelView.getVisibility();
    }

    public final void setFloatLabelVisibility(int visibility) {
        labelView.setVisibility(visibility);
    }

    public final void setBallLabelTxt(String text) {
        labelTxt.setText(text);
    }

    /**
     * Overloads View.setOnClickListener with another parameter type. The tap handlers cast the
     * stored value to BallClickHandler.
     */
    public final void setOnClickListener(@Nullable BallClickListener listener) {
        clickListener = listener;
    }

    /**
     * The stored listener is cast to DragHandler on every move and up event.
     */
    public final void setOnDetectDragListener(@Nullable DragListener listener) {
        dragListener = listener;
    }

    /**
     * Orientation is read only when this is called, so the limit stays as set until the next call.
     * Landscape uses d360; otherwise d289 is used.
     */
    public void setLabelTxtViewMaxWidth(Context context) {
        int maxWidth = DeviceUtils.isLandscape(context) ? R.dimen.d360 : R.dimen.d289;
        labelTxt.setMaxWidth(context.getResources().getDimensionPixelSize(maxWidth));
    }
}
