/*
 * Clips the whole layout, children included, to one radius used at all four corners.
 */
package com.valtarel.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose background and children are clipped to rounded corners.
 */
public class RoundedLinearLayout extends LinearLayout {

    /**
     * In pixels; zero until setCornerRadius runs, so the layout draws with square corners.
     */
    private float radius;
    private final Path clipPath = new Path();

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Radius in dp, the same for every corner.
     */
    public void setCornerRadius(Context context, int radiusDp) {
        // Uses the passed context's density, e.g. 12 dp at density 1.5 gives 18 pixels.
        radius = radiusDp * context.getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Rebuilt on each draw so the clip follows the current width and height after a resize.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
