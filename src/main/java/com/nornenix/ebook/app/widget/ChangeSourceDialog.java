/*
 * Builds a full-width dialog at the bottom of the window with two choices that share one click
 * handler. The handler dismisses the dialog first and then passes the tapped view to the caller's
 * listener, which tells the choices apart by the view's id.
 */
package com.nornenix.ebook.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nornenix.ebook.app.R;

/**
 * Bottom dialog offering to change the source of this chapter only or of the whole book. A choice
 * closes it and reaches the given listener with the chosen view.
 */
public class ChangeSourceDialog extends Dialog implements View.OnClickListener {
    private final View.OnClickListener listener;

    public ChangeSourceDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // Android requires a window feature to be requested before content is set, so this call
        // must stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_change_source);
        findViewById(R.id.pop_change_source_single_txt).setOnClickListener(this);
        findViewById(R.id.pop_change_source_all_txt).setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Matching the parent's width stretches the dialog across the screen, and wrapping the
            // content keeps it only as tall as its two options.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes even when the listener is null.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
