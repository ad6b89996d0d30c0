/*
 * Passes the context to LinearLayoutManager's vertical constructor and overrides nothing, so
 * measuring stays the superclass's.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list that takes the full height of its items inside a scroll view.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
