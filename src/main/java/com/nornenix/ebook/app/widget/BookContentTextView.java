/*
 * Draws one page of a chapter's pre-split text lines and reports how much vertical space is left
 * under the last drawn line. setChapter stores the chapter's lines, name and page number and posts
 * a redraw, and onDraw hands the lines to drawLines. On page 1 the chapter name is wrapped and
 * drawn first, then each line is drawn top to bottom, with extra space before lines that start
 * with a space. Certain marker strings stop drawing early or, depending on a saved page-animation
 * preference, replace the page with a fixed message. All paints and spacing are read from
 * ReadThemeManager on every draw.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.adapter.ReadContentAdapter;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.ui.book.ReadThemeManager;
import com.nornenix.ebook.app.utils.DefaultHolder;
import com.nornenix.ebook.app.utils.DisplayUtils;
import com.nornenix.ebook.app.utils.PrefsHelper;

import java.util.Vector;

public class BookContentTextView extends View {

    private int marginTop;// 页眉
    private int marginX;// 左右间隔
    private int contentWidth;
    private int contentHeight;

    private Vector<String> lines;// 每页对应的文字
    private String chapterName; // 页内当前章节名称
    private ReadContentAdapter.PageProgressListener pageFillListener;
    private int readPage;

    public BookContentTextView(Context context) {
        super(context);
        initLayout();
    }

    public BookContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BookContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Sizes come from the screen, not from this view's measured size, and are fixed at
     * construction: contentWidth is the wrap width for the title and the message text, and
     * contentHeight is the budget the leftover space is measured against.
     */
    private void initLayout() {
        marginX = DisplayUtils.dipToPxRounded(15);
        marginTop = DisplayUtils.dipToPxRounded(30);
        contentWidth = DisplayUtils.getScreenWidth() - 2 * marginX;
        contentHeight = DisplayUtils.getScreenHeight() - marginTop * 2 - DefaultHolder.getInstance().getDefaultValue();
    }

    /**
     * Only stores references; drawing happens on the next onDraw. postInvalidate lets this be
     * called off the UI thread.
     */
    public void setChapter(BookChapter chapter, ReadContentAdapter.PageProgressListener listener) {
        pageFillListener = listener;
        lines = chapter.getValues();
        chapterName = chapter.getChapterName();
        readPage = chapter.getReadPage();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // lines stays null until setChapter has been called.
        if (lines != null && lines.size() > 0) {
            drawLines(lines, canvas);
        }
    }

    private void drawLines(Vector<String> datas, Canvas canvas) {
        if (datas.size() == 0) {
            return;
        }
        int size = datas.size();
        if (size <= 0) {
            return;
        }
        float y = 0.0f;
        // The chapter name is drawn only when readPage is 1.
        if (readPage == 1) {
            // 章节名按标题画笔绘制，正文起始位置按正文行高推进
            float titleY = (ReadThemeManager.getInstance().getContentPaint().getTextSize()
                    + (ReadThemeManager.getInstance().getLineSpacing() - ReadThemeManager.getInstance().getLineSpacingOffset())) * 3;
            // The title baseline starts three body line heights down; with text size 40 and
            // spacing minus offset 20 that is (40 + 20) * 3 = 180.
            String str = chapterName;
            y = titleY;
            while (str.length() > 0) {
                int m = ReadThemeManager.getInstance().getTitlePaint().breakText(str, true, contentWidth, null);
                canvas.drawText(str.substring(0, m), marginX, titleY, ReadThemeManager.getInstance().getTitlePaint());
                str = str.substring(m);
                titleY += ReadThemeManager.getInstance().getTitlePaint().getTextSize() + DisplayUtils.dipToPx(5f);
                y += ReadThemeManager.getInstance().getContentPaint().getTextSize()
                        + (ReadThemeManager.getInstance().getLineSpacing() - ReadThemeManager.getInstance().getLineSpacingOffset());
            }
        }

        // Each body line adds its text size before drawing because drawText places text on a
        // baseline, then adds line spacing after it.
        for (int i = 0; i < size; i++) {
            String text = datas.get(i);
            // This marker stops drawing at once, and the listener is not called.
            if (text.equals("Cur_Loading")) {
                return;
            } else {
                // With preference 0 the error markers only stop drawing. Otherwise these markers,
                // and also Next_Loading, are replaced by a wrapped message, and the method returns
                // before the listener is called.
                if (PrefsHelper.getInstance().getInt("read_page_animation", 0) == 0) {
                    if (text.equals("Error_1") || text.equals("Error_2") || text.equals("URL_IS_NULL")) {
                        return;
                    }
                } else if (text.equals("Next_Loading") || text.equals("Error_1") || text.equals("Error_2") || text.equals("URL_IS_NULL")) {
                    text = "       抱歉，该章内容有问题，暂时不能阅读，请至下一章继续阅读或者换源阅读";
                    while (text.length() > 0) {
                        int n = ReadThemeManager.getInstance().getContentPaint().breakText(text, true, contentWidth, null);
                        y += ReadThemeManager.getInstance().getContentPaint().getTextSize();
                        canvas.drawText(text.substring(0, n), marginX, y, ReadThemeManager.getInstance().getContentPaint());
                        text = text.substring(n);
                        y += (ReadThemeManager.getInstance().getLineSpacing() - ReadThemeManager.getInstance().getLineSpacingOffset());
                    }
                    return;
                }
                // A leading space marks a paragraph start, which gets the gap above it. The first
                // line of the page gets no extra gap.
                if (text.startsWith(" ") && i > 0) {
                    y += ReadThemeManager.getInstance().getParagraphSpacing();
                }
                y += ReadThemeManager.getInstance().getContentPaint().getTextSize();
                canvas.drawText(text, marginX, y, ReadThemeManager.getInstance().getContentPaint());
                y += (ReadThemeManager.getInstance().getLineSpacing() - ReadThemeManager.getInstance().getLineSpacingOffset());

            }
        }
        // Reached only if no marker returned early. For example, contentHeight 1800 and a final y
        // of 1650 report 150 px of free space.
        if (pageFillListener != null) {
            pageFillListener.onProgressChanged(contentHeight - y);
        }
    }

}
