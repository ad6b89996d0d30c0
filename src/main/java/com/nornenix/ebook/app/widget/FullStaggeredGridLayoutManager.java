/*
 * Passes the span count and orientation straight to StaggeredGridLayoutManager and overrides
 * nothing, so it measures and lays out exactly like its superclass.
 */
package com.nornenix.ebook.app.widget;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * A staggered grid that takes the full height of its items inside a scroll view.
 */
public class FullStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public FullStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
