/*
 * Draws a thin grey line below each row of a RecyclerView. getItemOffsets reserves height pixels
 * under every child, and onDraw paints a rectangle into that gap, inset by the list's side
 * padding.
 */
package com.mibenia.ehanex.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.ehanex.functional.DensityUtils;

/**
 * A thin grey line under each row of a RecyclerView.
 */
public class LineDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public LineDividerDecoration(Context context) {
        paint.setColor(0xFFDDDDDD);
        // One dp in pixels, but at least 1: density 0.4 rounds to 0 and becomes 1, while density 3
        // gives 3.
        height = Math.max(1, DensityUtils.dpToPixels(context, 1f));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }
}
