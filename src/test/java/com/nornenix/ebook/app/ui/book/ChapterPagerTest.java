/*
 * Writes chapter text to the file path ChapterLoader gives for a book and chapter, runs
 * ChapterPager over it at a chosen page size, and checks the page rows that come out. One test
 * instead hands a built page to BookContentTextView and records where each line is drawn. setUp
 * stores the font size and line interval and resets ReadThemeManager before every test, so the
 * pixel counts asserted below rest on those two values. Every paginate call rewrites the same file
 * and replaces the cached pages for chapter key "1", "1".
 */
package com.nornenix.ebook.app.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.widget.BookContentTextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Splitting a stored chapter file into pages with the reader's paints, and drawing a page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterPagerTest {
    private final ChapterPager pager = new ChapterPager();

    @Before
    public void setUp() {
        // 20 px text and a 10 px interval: 30 px a line, 5 px more after each paragraph.
        PrefsHelper.getInstance().putInt("reader_font_size", 20);
        PrefsHelper.getInstance().putInt("interval_view_id", 10);
        // Reset after the sizes are stored; the paragraph spacing and content paint read later in
        // the tests come from ReadThemeManager.
        ReadThemeManager.getInstance().reset();
    }

    /**
     * Writes the text as UTF-8 to the chapter file for ids "9", "1", "1", creating its folder
     * first, then paginates with title "T" and returns each page's rows. The cache is read back
     * with only the last two ids, so the first id is not part of that key here.
     */
    private List<Vector> paginate(String text, float width, float height) throws Exception {
        File file = new File(ChapterLoader.getChapterPath("9", "1", "1"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        pager.paginateChapter("9", "1", "1", "T", width, height);
        return ChapterPager.getPageContents(pager.getCachedPages("1", "1"));
    }

    @Test
    public void theFirstPageLeavesRoomForTheTitleAndLinesStayInOrder() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            text.append(String.format("line%02d\r\n", i));
        }
        List<Vector> pages = paginate(text.toString(), 300, 300);
        // Title: 3 + 1 lines (120 px); then 6 lines reach 300 px, a full page takes 9.
        assertEquals(3, pages.size());
        // The three page sizes add up to all 20 lines, 6 + 9 + 5, so no line is lost or repeated.
        assertEquals(6, pages.get(0).size());
        assertEquals(9, pages.get(1).size());
        assertEquals(5, pages.get(2).size());
        // The seventh line opening page two shows that the split keeps the file's order.
        assertEquals("line07", pages.get(1).get(0));
        assertEquals(3, pager.getPageCount("1", "1"));

        // Paginating leaves no file open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            paginate(text.toString(), 300, 300);
        }
        // Counts this process's open descriptors through /proc, which exists on Linux. The margin
        // of 10 leaves room for descriptors opened elsewhere, while a leak of one per call would
        // add about 20.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void theParagraphGapIsDrawnAboveAParagraph() {
        BookChapter page = new BookChapter();
        // Eight leading spaces mark "one" and "three" as paragraph starts and "two" has none, so
        // only the step down to "three" should include the paragraph gap.
        page.setValues(new Vector<>(Arrays.asList("        one", "two", "        three")));
        page.setReadPage(2);
        BookContentTextView view = new BookContentTextView(RuntimeEnvironment.getApplication());
        view.setChapter(page, null);
        final List<Float> baselines = new ArrayList<>();
        // The bitmap is only a target; the overridden drawText records each baseline y in call
        // order instead of drawing.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baselines.add(y);
            }
        });
        // Worked case: if two baselines are 30 apart and getParagraphSpacing is 5, the step from
        // "two" to "three" must be 35, within 0.01.
        float line = baselines.get(1) - baselines.get(0);
        assertEquals(line + ReadThemeManager.getInstance().getParagraphSpacing(), baselines.get(2) - baselines.get(1), 0.01f);
    }

    @Test
    public void aLongLineIsWrappedAndGoesOnOnTheNextPage() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            text.append("word").append(i).append(' ');
        }
        // At 100 px wide each row holds only a few words, and the first page holds three rows
        // below the title.
        List<Vector> pages = paginate(text.toString(), 100, 190);
        assertEquals(3, pages.get(0).size());
        StringBuilder joined = new StringBuilder();
        for (Vector page : pages) {
            for (Object row : page) {
                // Every row must fit the 100 px width when measured with ReadThemeManager's
                // content paint.
                assertTrue(row.toString(), ReadThemeManager.getInstance().getContentPaint().measureText(row.toString()) <= 100);
                joined.append(row);
            }
        }
        assertTrue(pages.size() > 1);
        // Joining all rows must give back the input exactly, spaces and trailing space included,
        // so wrapping only splits the text and never trims it.
        assertEquals(text.toString(), joined.toString());
    }

    @Test
    public void pageTextIsAtMostEightLinesAndEmptyForMarkersAndMissingPages() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            text.append("l").append(i).append("\r\n");
        }
        // At 1000 px tall all ten lines are expected on page 1, which is why page 2 gives empty
        // text.
        paginate(text.toString(), 300, 1000);
        // Page text is the first eight rows joined with no separator, so l9 and l10 are left out.
        assertEquals("l1l2l3l4l5l6l7l8", pager.getPageText("1", "1", 1));
        assertEquals("", pager.getPageText("1", "1", 2));
        // A chapter file holding "Error_2" yields no text on page 1.
        paginate("Error_2", 300, 1000);
        assertEquals("", pager.getPageText("1", "1", 1));
        // Chapter "2" was never paginated, so its count is 0 rather than an error.
        assertEquals(0, pager.getPageCount("1", "2"));
    }
}
