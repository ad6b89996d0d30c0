/*
 * Draws the chapter title as a single line at the left padding in the theme's info paint, with its
 * baseline fixed at half of 30dp whatever the view's height. setText stores the title and posts a
 * redraw.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.ui.book.ReadThemeManager;
import com.nornenix.ebook.app.utils.DisplayUtils;

public class BookTitleTextView extends View {
    private String title;
    private int titleHeight;

    public BookTitleTextView(Context context) {
        super(context);
        initSize();
    }

    public BookTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public BookTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize();
    }

    private void initSize() {
        titleHeight = DisplayUtils.dipToPxRounded(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or empty titles become an empty string so drawText always gets a value.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        // The title is neither wrapped nor clipped to the width, so a long title runs past the
        // right edge.
        canvas.drawText(title, getPaddingLeft(),
                titleHeight / 2, ReadThemeManager.getInstance().getInfoPaint());
    }

    public void setText(String chapterName) {
        title = chapterName;
        postInvalidate();
    }
}
