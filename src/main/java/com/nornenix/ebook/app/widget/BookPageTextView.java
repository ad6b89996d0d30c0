/*
 * Draws the reader's footer line. setPageInfo stores the page numbers and progress text and posts
 * a redraw. onMeasure records the content width without horizontal padding and fixes an internal
 * height of 50dp used only for placing text. onDraw first computes a shared baselineY, then draws
 * the page count and the progress. Last, it draws the battery icon and the clock from a level read
 * out of ObjectCache. The battery routines depend on baselineY being set first, and they all reuse
 * one Rect, redefining it before every drawRect.
 */
package com.nornenix.ebook.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.ui.book.ReadThemeManager;
import com.nornenix.ebook.app.utils.DisplayUtils;
import com.nornenix.ebook.app.utils.TimeUtils;

/**
 * Page footer. It shows page count at the right, chapter progress in the centre, and battery bar and
 * clock at the left, all in the info paint.
 */
public class BookPageTextView extends View {

    /**
     * After onMeasure this holds the width minus left and right padding, not the full measured
     * width.
     */
    private int width;// 宽度
    /**
     * Replaced by a fixed 50dp in onMeasure whatever the spec says, and used only to place the
     * baseline.
     */
    private int height;// 高度
    private int padding;// 间隔
    private int baselineY;// 基线Y坐标
    private int footerHeight;// 页脚

    /**
     * One Rect shared by every bar of the battery drawing; each use sets all four sides, so no
     * state carries over.
     */
    private Rect batteryRect;// 电量信息
    private int batteryWidth;// 电池整体宽度
    private int batteryHeight;// 电池整体高度
    private String chapterProgress = "";
    private int currentPage;// 当前页
    private int totalPages;// 总页数
    private int batteryLevel;// 电量

    public BookPageTextView(Context context) {
        super(context);
        initSizes();// 初始化组件尺寸
    }

    public BookPageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();// 初始化组件尺寸
    }

    public BookPageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();// 初始化组件尺寸
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initSizes() {
        padding = DisplayUtils.dipToPxRounded(15);
        footerHeight = DisplayUtils.dipToPxRounded(30);
        // 初始化电池信息条相关变量
        initBatteryViews();

    }

    /**
     * chapterProgress must not be null, because onDraw measures it. postInvalidate lets this be
     * called off the UI thread.
     */
    public void setPageInfo(int cur, int total,String chapterProgress) {
        this.currentPage = cur;
        this.totalPages = total;
        this.chapterProgress = chapterProgress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 上下居中，文字底部
        baselineY = (int) ((height - ReadThemeManager.getInstance().getInfoPaint().getTextSize()) / 2);
        // 底部右边
        String curPageInfo = currentPage + "/" + totalPages + "页";
        // The baseline set above is (height - textSize) / 2; for example 150 and 36 give 57. The
        // page count is right-aligned, ending padding/5 px before the content's right edge; for
        // example 45 padding leaves a 9 px gap.
        int curPageInfoLen = (int) ReadThemeManager.getInstance().getInfoPaint().measureText(curPageInfo);
        canvas.drawText(curPageInfo, width - curPageInfoLen - padding / 5 + getPaddingLeft(), baselineY, ReadThemeManager.getInstance().getInfoPaint());

        // 底部正中间
        int chapterProgressLen = (int) ReadThemeManager.getInstance().getInfoPaint().measureText(chapterProgress);
        // Centred within the content width, shifted by the left padding.
        canvas.drawText(chapterProgress, (width - chapterProgressLen) / 2 + getPaddingLeft(), baselineY, ReadThemeManager.getInstance().getInfoPaint());

        // If the cached value is null or not an Integer, the unboxing or cast throws, and the
        // catch skips only the battery and clock for this frame. The page text is already drawn.
        try {
            batteryLevel = (Integer) ObjectCache.getInstance().get("battery_broadcast_value_action");
            drawBattery(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化电池信息条相关变量
     */
    private void initBatteryViews() {
        batteryRect = new Rect();
        batteryWidth = DisplayUtils.dipToPxRounded(20);
        batteryHeight = DisplayUtils.dipToPxRounded(9);
    }

    /**
     * 画电池
     *
     * @param canvas
     */
    private void drawBattery(Canvas canvas) {
        // 整体边框大小
        drawBatteryFrame(canvas);
        // 电池条带大小
        batteryRect.left = (getPaddingLeft() + 3);
        // The fill width scales with the level using integer division; for example batteryWidth 60
        // at level 50 gives 50 * 56 / 100 = 28 px past the left padding.
        batteryRect.right = (getPaddingLeft() + (batteryLevel * (batteryWidth - 4)) / 100);
        // The fill sits inside the frame, a few pixels clear of the top and bottom bars.
        batteryRect.top = (baselineY + 3 - (batteryHeight - 1));
        batteryRect.bottom = (baselineY - 2);
        canvas.drawRect(batteryRect, ReadThemeManager.getInstance().getInfoPaint());
        // The clock is drawn 10 px to the right of the battery body, on the same baseline.
        canvas.drawText(TimeUtils.getCurrentHourMinute(), getPaddingLeft() + 10 + batteryWidth, baselineY, ReadThemeManager.getInstance().getInfoPaint());
    }

    /**
     * 画电池边框
     *
     * @param canvas
     */
    private void drawBatteryFrame(Canvas canvas) {
        // 上边
        batteryRect.left = getPaddingLeft();
        // The frame is four 2 px bars with the bottom bar lying on the baseline. The terminal is a
        // 3 px nub past batteryWidth, inset 3 px at the top and bottom.
        batteryRect.right = getPaddingLeft() + batteryWidth - 2;
        batteryRect.top = baselineY - batteryHeight;
        batteryRect.bottom = baselineY + 2 - batteryHeight;
        canvas.drawRect(batteryRect, ReadThemeManager.getInstance().getInfoPaint());
        // 左边
        batteryRect.left = getPaddingLeft();
        batteryRect.right = getPaddingLeft() + 2;
        batteryRect.top = baselineY - batteryHeight;
        batteryRect.bottom = baselineY;
        canvas.drawRect(batteryRect, ReadThemeManager.getInstance().getInfoPaint());
        // 右边
        batteryRect.left = getPaddingLeft() + (batteryWidth - 2);
        batteryRect.right = getPaddingLeft() + batteryWidth;
        batteryRect.top = baselineY - batteryHeight;
        batteryRect.bottom = baselineY;
        canvas.drawRect(batteryRect, ReadThemeManager.getInstance().getInfoPaint());
        // 下边
        batteryRect.left = getPaddingLeft();
        batteryRect.right = getPaddingLeft() + (batteryWidth - 2);
        batteryRect.top = baselineY;
        batteryRect.bottom = baselineY + 2;
        canvas.drawRect(batteryRect, ReadThemeManager.getInstance().getInfoPaint());
        // 正极
        batteryRect.left = getPaddingLeft() + batteryWidth;
        batteryRect.right = getPaddingLeft() + (batteryWidth + 3);
        batteryRect.top = baselineY + 3 - batteryHeight;
        batteryRect.bottom = baselineY - 3;
        canvas.drawRect(batteryRect, ReadThemeManager.getInstance().getInfoPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setMeasuredDimension takes the spec sizes as given, even for AT_MOST specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度，高度
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // 减去左右内边距
        width = width - getPaddingLeft() - getPaddingRight();
        // Overwrites the measured height only for the drawing math; the view's reported height is
        // unchanged.
        height = DisplayUtils.dipToPxRounded(50);
    }

}
