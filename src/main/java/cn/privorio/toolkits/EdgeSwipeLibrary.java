/*
 * Detects edge swipes on the app's GLSurfaceView and forwards each one to a native callback on the
 * GL thread. initData must run first: it stores the activity, converts the 50 dp minimum distance
 * to pixels and installs a touch listener on the first GLSurfaceView under the content view. Each
 * touch goes through handleEdgeSwipe, which records the start point on ACTION_DOWN and, on each
 * ACTION_MOVE, runs the four direction checks against that start. Per-direction flags, cleared on
 * down, up and cancel, let each direction fire at most once per gesture.
 */
package cn.privorio.toolkits;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cocos2dx.cpp.AppActivity;

public class EdgeSwipeLibrary {

    private static final String TAG = "EdgeSwipe";

    /**
     * Must be set by initData before any touch arrives, since the checks and dp2px read display
     * metrics from it.
     */
    private static AppActivity mAppActivity;
    private static GLSurfaceView mGLSurfaceView;

    /**
     * Start point of the current gesture, set on ACTION_DOWN; all four checks measure their deltas
     * from it.
     */
    private static float mStartX;
    private static float mStartY;

    /**
     * Once-per-gesture latches: a check sets its flag after firing and returns early while it is
     * set, so a long drag does not post the callback on every move event.
     */
    private static boolean mIsShowedHintLeftToRight = false;
    private static boolean mIsShowedHintRightToLeft = false;
    private static boolean mIsShowedHintTopToBottom = false;
    private static boolean mIsShowedHintBottomToTop = false;
    /**
     * Minimum travel in pixels, computed from MIN_SWIPE_DISTANCE_DP in initData; it stays 0 until
     * then.
     */
    private static int minSwipeDistancePx;
    // edgeRatio: 0.1 表示靠左 10% 内触发；0.9 表示靠右 10% 内触发
    private static final float EDGE_RATIO = 0.1f;
    private static final int MIN_SWIPE_DISTANCE_DP = 50; // 最小滑动距离（dp）

    static boolean handleTouch(MotionEvent event) {
        return handleEdgeSwipe(event);
    }

    /**
     * Fires when the gesture started in the bottom tenth (0.9 of the height), has moved up by at
     * least the minimum distance and is more vertical than horizontal. Example: height 2400 gives
     * bottomEdgeY 2160; a start at y 2300 with minSwipeDistancePx 138 fires once y reaches 2162 or
     * less.
     */
    private static void checkSwipeBottomToTop(MotionEvent event) {
        float screenHeight = mAppActivity.getResources().getDisplayMetrics().heightPixels;
        float bottomEdgeY = screenHeight * 0.9f;
        if (mIsShowedHintBottomToTop) return;
        float currentX = event.getX();
        float currentY = event.getY();
        float deltaX = currentX - mStartX;
        float deltaY = currentY - mStartY;
        // 检查：起点在底部边缘 + 向上滑动足够距离 + 纵向滑动主导
        if (mStartY >= bottomEdgeY && deltaY <= -minSwipeDistancePx && Math.abs(deltaX) < Math.abs(deltaY)) {
            if (mAppActivity != null) mAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onEdgeSwipeBottomToTop();
                }
            });
            // Set right after posting, so later move events of this gesture return at the flag
            // check.
            mIsShowedHintBottomToTop = true;
            FenvoTorLog.d(TAG, "checkSwipeBottomToTop hint show");
        }
    }

    /**
     * Horizontal mirror of the bottom check: the start must lie within EDGE_RATIO of the left edge
     * and the drag must go right by at least the minimum distance with |deltaX| greater than
     * |deltaY|; equal deltas do not fire.
     */
    private static void checkSwipeLeftToRight(MotionEvent event) {
        float screenWidth = mAppActivity.getResources().getDisplayMetrics().widthPixels;
        float leftEdgeX = screenWidth * EDGE_RATIO;
        if (mIsShowedHintLeftToRight) return;
        float currentX = event.getX();
        float currentY = event.getY();
        float deltaX = currentX - mStartX;
        float deltaY = currentY - mStartY;
        // 检查：起点在左边缘 + 向右滑动足够距离 + 横向滑动主导
        if (mStartX <= leftEdgeX && deltaX >= minSwipeDistancePx && Math.abs(deltaY) < Math.abs(deltaX)) {
            if (mAppActivity != null) mAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onEdgeSwipeLeftToRight();
                }
            });
            mIsShowedHintLeftToRight = true;
            FenvoTorLog.d(TAG, "checkSwipeLeftToRight hint show");
        }
    }

    private static void checkSwipeRightToLeft(MotionEvent event) {
        float screenWidth = mAppActivity.getResources().getDisplayMetrics().widthPixels;
        float rightEdgeX = screenWidth * (1f - EDGE_RATIO);
        if (mIsShowedHintRightToLeft) return;
        float currentX = event.getX();
        float currentY = event.getY();
        // Besides the start lying in the right tenth, the current point must be at or left of 80%
        // of the width; until then each move only logs and returns. Example: width 1080 gives
        // rightEdgeX 972 and rightEdgeMinX 864, so a start at 1000 needs x 864 or less, a drag of
        // at least 136 px.
        float rightEdgeMinX = screenWidth * 0.8f;
        if (currentX > rightEdgeMinX) {
            FenvoTorLog.d(TAG, "checkSwipeRightToLeft move currentX(" + currentX + ")>rightEdgeMinX(" + rightEdgeMinX + ")");
            return;
        }
        float deltaX = currentX - mStartX;
        float deltaY = currentY - mStartY;
        // 检查：起点在右边缘 + 向左滑动足够距离 + 横向滑动主导
        if (mStartX >= rightEdgeX && deltaX <= -minSwipeDistancePx && Math.abs(deltaY) < Math.abs(deltaX)) {
            if (mAppActivity != null) mAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onEdgeSwipeRightToLeft();
                }
            });
            mIsShowedHintRightToLeft = true;
            FenvoTorLog.d(TAG, "checkSwipeRightToLeft hint show");
        }
    }

    // top-to-bottom
    private static void checkSwipeTopToBottom(MotionEvent event) {
        float screenHeight = mAppActivity.getResources().getDisplayMetrics().heightPixels;
        // 屏幕上方边界：距顶部 edgeRatio 内触发
        float topEdgeY = screenHeight * EDGE_RATIO;
        if (mIsShowedHintTopToBottom) return;
        float currentX = event.getX();
        float currentY = event.getY();
        float deltaX = currentX - mStartX;
        float deltaY = currentY - mStartY;
        // 检查：起点在顶部边缘 + 向下滑动足够距离 + 纵向滑动主导
        if (mStartY <= topEdgeY && deltaY >= minSwipeDistancePx && Math.abs(deltaX) < Math.abs(deltaY)) {
            if (mAppActivity != null) mAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onEdgeSwipeTopToBottom();
                }
            });
            mIsShowedHintTopToBottom = true;
            FenvoTorLog.d(TAG, "checkSwipeTopToBottom hint show");
            // In debug mode a firing top swipe also calls addGoldNum(9999) and addDiamondNum(999),
            // once per gesture because of the flag.
            if (FunctionLibrary.isDebugMode()) {
                FunctionLibrary.addGoldNum(9999);
                FunctionLibrary.addDiamondNum(999);
            }
        }
    }

    /**
     * 将 dp 转为 px
     */
    private static int dp2px(int dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 50 dp at density 2.75 is
        // 137.5, giving 138.
        return (int) (dp * mAppActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Depth-first search in child order that returns the first GLSurfaceView found, or null; the
     * log line runs for every group searched without a match, nested ones included.
     */
    private static View findGLSurfaceView(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof GLSurfaceView) {
                return child;
            } else if (child instanceof ViewGroup) {
                View found = findGLSurfaceView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        FenvoTorLog.d(TAG, "GLSurfaceView not found");
        return null;
    }

    // 处理触摸事件
    private static boolean handleEdgeSwipe(MotionEvent event) {
        // 获取屏幕宽度
        int screenWidth = mAppActivity.getResources().getDisplayMetrics().widthPixels;
        // 右边缘：距右侧 edgeRatio 内触发 -> 要求触点 X >= edgeMinX
        float edgeMinX = screenWidth * (1f - EDGE_RATIO);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                mStartY = event.getY();
                // Clearing the flags here as well as on up and cancel starts each gesture with all
                // four directions armed.
                resetSwipeHintFlag();
                FenvoTorLog.d(TAG, "handleEdgeSwipe motion ACTION_DOWN screenWidth=" + screenWidth + ",edgeMinX=" + edgeMinX + ",mStartX=" + mStartX + ",mStartY=" + mStartY);
                break;
            case MotionEvent.ACTION_MOVE:  // 用户还想拖动的话（需要 ACTION_MOVE）
                // Each check guards itself with its own flag, so a path that meets several
                // conditions over its course, such as down from the top-left corner and then
                // right, can fire more than one direction.
                checkSwipeTopToBottom(event);
                checkSwipeBottomToTop(event);
                checkSwipeLeftToRight(event);
                checkSwipeRightToLeft(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetSwipeHintFlag();
                break;
        }
        // Returning false leaves the event unconsumed, so the GLSurfaceView still handles the
        // touch itself.
        return false;
    }

    private static void resetSwipeHintFlag() {
        mIsShowedHintTopToBottom = false;
        mIsShowedHintBottomToTop = false;
        mIsShowedHintLeftToRight = false;
        mIsShowedHintRightToLeft = false;
    }

    // 初始化数据
    public static void initData(AppActivity activity) {
        FenvoTorLog.d(TAG, "initData");
        // 保存Activity的引用
        mAppActivity = activity;

        // 计算实际像素值
        minSwipeDistancePx = dp2px(MIN_SWIPE_DISTANCE_DP);
        FenvoTorLog.d(TAG, "initData minSwipeDistancePx=" + minSwipeDistancePx);

        // Searches from android.R.id.content, so the content view must already be set; if no
        // GLSurfaceView is found no listener is installed and no swipes are detected.
        mGLSurfaceView = (GLSurfaceView) findGLSurfaceView(mAppActivity.findViewById(android.R.id.content));
        if (mGLSurfaceView != null) {
            // setOnTouchListener replaces any listener already set on this view.
            mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return EdgeSwipeLibrary.handleTouch(event);
                }
            });
        }
    }

    /**
     * The checks call these through runOnGLThread, so they run on the GL thread rather than the UI
     * thread.
     */
    public static native void onEdgeSwipeBottomToTop();

    public static native void onEdgeSwipeLeftToRight();

    public static native void onEdgeSwipeRightToLeft();

    public static native void onEdgeSwipeTopToBottom();


}
