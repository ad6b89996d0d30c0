/*
 * Passes every onSizeChanged call from the framework to one optional listener after FrameLayout
 * has handled it, with the new and old width and height in pixels. The first layout arrives here
 * as well, with old sizes of zero.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The reader's root layout. It tells its listener when its size changes, so the pages can be
 * split again for the new size.
 */
public class ReadBookLayout extends FrameLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener sizeChangedListener;

    public ReadBookLayout(Context context) {
        super(context);
    }

    public ReadBookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        // Only one listener is kept; another call replaces it, and null stops the calls.
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The FrameLayout handles the change before the listener hears of it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
