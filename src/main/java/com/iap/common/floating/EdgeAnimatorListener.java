/*
 * Has the same start action as BallAnimatorListener: when an animation starts, the manager's ball
 * image is hidden and its edge bar is shown. The end of the animation changes nothing here.
 */
package com.iap.common.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class EdgeAnimatorListener extends AnimatorListenerAdapter {
    public final FloatingBallManager controller;

    public EdgeAnimatorListener(FloatingBallManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        controller.floatBall.setFloatBallVisibility(View.GONE);
        controller.floatBall.setEdgeBarVisibility(View.VISIBLE);
    }
}
