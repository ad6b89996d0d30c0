/*
 * Only passes the two standard constructors to NestedScrollView, so touch interception and
 * scrolling stay the superclass's; the attribute constructor lets layouts declare it in XML.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * The scroll view of the create-book-list form; its inner list asks it not to intercept touches.
 */
public class MyNestedScrollView extends NestedScrollView {
    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
