/*
 * Reserves a gap after each child in getItemOffsets and paints a rectangle of the same thickness
 * into that gap in onDraw, so the line never covers item content. The thickness is the display
 * density rounded down, but at least one pixel. Subclasses can move the start of the vertical line
 * through inset.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin line after each item: below it in a vertical list (orientation 1), right of it in a
 * horizontal one (0).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * Compared with LinearLayoutManager.VERTICAL; any other value is treated as horizontal.
     */
    private final int orientation;
    private final int size;
    /**
     * Pixel offset from the left padding where vertical lines begin; zero unless a subclass sets
     * it.
     */
    protected int inset;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Example: a density of 2.75 gives 2px, and 0.75 gives 1px.
        size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFE0E0E0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // A vertical list reserves space only below each item.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Every attached child gets a line, the last one included.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts at the left padding plus the inset and ends at the right
                // padding, filling the gap just below the child.
                c.drawRect(parent.getPaddingLeft() + inset, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            } else {
                // In a horizontal list, the line fills the gap right of the child between the top
                // and bottom padding.
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
