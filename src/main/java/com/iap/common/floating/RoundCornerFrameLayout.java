/*
 * A FrameLayout base that clips its own drawing to a rounded rectangle the size of its measured
 * bounds whenever any of its four corner radii is positive, and draws normally otherwise.
 */
package com.iap.common.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

public abstract class RoundCornerFrameLayout extends FrameLayout {

    public final float radiusTopLeft = 0.0F;
    public final float radiusTopRight = 0.0F;
    public final float radiusBottomRight = 0.0F;
    public final float radiusBottomLeft = 0.0F;

    public final Path clipPath = new Path();
    public final RectF clipRect = new RectF();
    /**
     * Radii are x,y pairs per corner in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    public final float[] cornerRadii = {
            radiusTopLeft, radiusTopLeft,
            radiusTopRight, radiusTopRight,
            radiusBottomRight, radiusBottomRight,
            radiusBottomLeft, radiusBottomLeft
    };

    public RoundCornerFrameLayout(Context context) {
        super(context, null, 0);
        // ViewGroups skip onDraw by default; clearing this flag lets the clipping below run.
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The clip rectangle is rebuilt on each draw from the measured size, so it follows size
        // changes.
        if (radiusTopLeft > 0 || radiusTopRight > 0 ||
                radiusBottomRight > 0 || radiusBottomLeft > 0) {
            clipPath.reset();
            clipRect.left = 0.0F;
            clipRect.right = getMeasuredWidth();
            clipRect.top = 0.0F;
            clipRect.bottom = getMeasuredHeight();
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
