/*
 * Previews a typeface with three fixed lines of sample text, each centred, in a private 18dp grey
 * paint. setTypeface swaps the paint's typeface and posts a redraw. Line spacing comes from
 * ReadThemeManager, so the preview follows the reader's current spacing.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.ui.book.ReadThemeManager;
import com.nornenix.ebook.app.utils.DisplayUtils;

public class ExampleFontTextView extends View {

    private Paint paint;
    private int viewWidth;
    private static final String[] sampleLines = {"枫桥夜泊", "月落乌啼霜满天、江枫渔火对愁眠", "姑苏城外寒山寺、夜半钟声到客船"};

    public ExampleFontTextView(Context context) {
        super(context);
        initPaint();
    }

    public ExampleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ExampleFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Centring uses the screen width rather than the view's measured width, so lines are
        // centred only when the view spans the screen.
        viewWidth = DisplayUtils.getScreenWidth();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DisplayUtils.dipToPx(18));
        paint.setColor(0xff414141);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first baseline is one line height down and each later line adds one more. For text
        // size 54 and spacing minus offset 30, the baselines fall at 84, 168 and 252. Because y is
        // an int, each step's fraction is dropped.
        int y = (int) (paint.getTextSize() + (ReadThemeManager.getInstance().getLineSpacing() - ReadThemeManager.getInstance().getLineSpacingOffset()));
        for (String s : sampleLines) {
            float offset = paint.measureText(s);
            // x = (viewWidth - text width) / 2 centres each line independently.
            canvas.drawText(s, (viewWidth - offset) / 2, y, paint);
            y += paint.getTextSize() + (ReadThemeManager.getInstance().getLineSpacing() - ReadThemeManager.getInstance().getLineSpacingOffset());
        }
    }
}
