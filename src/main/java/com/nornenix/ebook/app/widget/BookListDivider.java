/*
 * Sets the inherited inset to 16dp in pixels, for example 48px at density 3, so vertical lines
 * start that far right of the list's left padding.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;

/**
 * The divider of book rows: it starts after the cover's margin.
 */
public class BookListDivider extends DividerItemDecoration {
    public BookListDivider(Context context, int orientation) {
        super(context, orientation);
        inset = (int) (16 * context.getResources().getDisplayMetrics().density);
    }
}
