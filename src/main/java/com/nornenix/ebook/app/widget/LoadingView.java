/*
 * Inflates a progress layout and a failure text into a white, clickable frame. setType maps each
 * LoadingState to which child shows, and success hides the whole view. A tap on the failure text,
 * when a listener is set, first switches back to loading and then calls onReload, so the progress
 * shows while the reload runs. Without a listener the tap does nothing.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nornenix.ebook.app.R;

/**
 * Covers the content while it loads; on failure a tap asks for a reload; on success it hides.
 */
public class LoadingView extends FrameLayout {
    public enum LoadingState {
        loading, success, failed
    }

    public interface OnReloadListener {
        void onReload();
    }

    private View progressLayout;
    private View failedView;
    private OnReloadListener onReloadListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        setBackgroundColor(Color.WHITE);
        // Being clickable makes the view take touches, so they do not reach the content covered
        // beneath it.
        setClickable(true);
        progressLayout = findViewById(R.id.view_loading_progress_layout);
        failedView = findViewById(R.id.view_loading_failed_txt);
        failedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadListener != null) {
                    // The state changes before onReload runs, so a listener that reports success
                    // or failure at once is not overwritten afterwards.
                    setType(LoadingState.loading);
                    onReloadListener.onReload();
                }
            }
        });
    }

    public void setType(LoadingState state) {
        // Example: failed keeps the view visible, hides the progress and shows the failure text.
        setVisibility(state == LoadingState.success ? GONE : VISIBLE);
        progressLayout.setVisibility(state == LoadingState.loading ? VISIBLE : GONE);
        failedView.setVisibility(state == LoadingState.failed ? VISIBLE : GONE);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }
}
