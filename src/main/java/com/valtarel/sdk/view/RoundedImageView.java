/*
 * Stores each corner's radius in pixels and clips every draw to a rounded rectangle of the view's
 * current size.
 */
package com.valtarel.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to rounded corners.
 */
public class RoundedImageView extends ImageView {

    /**
     * Two entries per corner, x then y radius, in the order addRoundRect expects; all zero until
     * setCornerRadius runs, giving square corners.
     */
    private final float[] radii = new float[8];
    private final Path clipPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Radii in dp, clockwise from the top left corner.
     */
    public void setCornerRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        float density = getResources().getDisplayMetrics().density;
        int[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < corners.length; i++) {
            // Converts dp to pixels, e.g. 8 dp at density 2 gives 16 for both entries of that
            // corner.
            radii[2 * i] = radii[2 * i + 1] = corners[i] * density;
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        // Saving and restoring keeps the clip to this view's drawing, so the parent's canvas goes
        // back unclipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
