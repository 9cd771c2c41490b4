/*
 * When an animation starts, hides the ball image of the manager's FloatBallView and shows its edge
 * bar in its place. The end of the animation changes nothing here.
 */
package com.iap.common.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class BallAnimatorListener extends AnimatorListenerAdapter {
    public final FloatingBallManager controller;

    public BallAnimatorListener(FloatingBallManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        controller.floatBall.setFloatBallVisibility(View.GONE);
        controller.floatBall.setEdgeBarVisibility(View.VISIBLE);
    }
}
