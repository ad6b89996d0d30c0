/*
 * Inflates its layout into itself as a vertical LinearLayout and keeps the toolbar and title view
 * for callers. Title text goes through setTitile, while menus and navigation go through the
 * Toolbar that getToolbar returns.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;

/**
 * A screen's top bar: a Toolbar with a centred title.
 */
public class HeaderView extends LinearLayout {
    private Toolbar toolbar;
    private TextView titleView;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view makes the inflated views its children, so the lookups below
        // search them.
        LayoutInflater.from(context).inflate(R.layout.view_header, this, true);
        toolbar = (Toolbar) findViewById(R.id.view_header_toolbar);
        titleView = (TextView) findViewById(R.id.view_header_title_txt);
    }

    /**
     * Sets only the centred TextView, not the Toolbar's own title.
     */
    public void setTitile(String title) {
        titleView.setText(title);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
