/*
 * Leaves a 1 px gap below each item through getItemOffsets, and onDraw fills that gap with the
 * given color. Both use DIVIDER_HEIGHT, so the painted line and the reserved space always stay the
 * same size.
 */
package com.zalrivel.spanner.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 线性列表的分割线：每一行下面画一条1像素高的线
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT = 1;

    private Paint mPaint;

    public LinearItemDecoration(int color) {
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Applies to every item, the last one included.
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line runs between the parent's paddings, not across the child's own width.
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are walked, that is, the rows currently laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin, inside the reserved gap; a child
            // bottom of 200 with no margin gives a rectangle from 200 to 201.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + DIVIDER_HEIGHT, mPaint);
        }
    }
}
