/*
 * Exercises the book reader end to end against a BookServer started on each test: a book is
 * fetched from the server, opened through the detail screen, and the reader is then driven by
 * volume keys, menu clicks and taps while the tests inspect the page shown by its
 * RecyclerViewPager. The field reader holds the controller of the last reader opened by
 * openFromDetail so tearDown can destroy it; several tests shadow it with a local variable holding
 * the activity. Chapter loading runs in the background, so state is checked through waitUntil,
 * which pumps the main looper and treats thrown exceptions as not ready. setUp fixes shared
 * preferences and the theme singleton so each test starts from the same page layout, and it points
 * the app's API at the server through a system property that tearDown clears.
 */
package com.nornenix.ebook.app.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.FontAdapter;
import com.nornenix.ebook.app.adapter.ReadContentAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.bean.BookSource;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.ChangeSourceActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.ReadFontActivity;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;
import com.nornenix.ebook.server.BookServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reader on books of the book server replacement: opened from the detail screen, pages and
 * chapters turned, menu settings, fonts, change of source and the end of the book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
    private BookServer server;
    /**
     * Set by openFromDetail; tearDown relies on a reader having been opened, so every test must
     * open one.
     */
    private ActivityController<BookReadActivity> reader;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        // The app reads its API base URL from this property, so pointing it at the per-test server
        // makes all reader requests go there.
        System.setProperty("ebook.api.base", server.getBaseUrl());
        // Removes cached chapter rules, such as the broken ones saved by
        // aRuleThatFindsNoTextShowsTheErrorPage, so the rules come from the server again.
        DataSupport.deleteAll(CacheBean.class, "key = ?", "ChapterRuleBean_Key");
        PrefsHelper.getInstance().putInt("read_page_animation", 0);
        PrefsHelper.getInstance().putBoolean("nightMode", false);
        // A large font splits the short chapters of the data set into two pages.
        PrefsHelper.getInstance().putInt("reader_font_size", 60);
        // The theme manager is a singleton, so font and color state changed by an earlier test is
        // reset here.
        ReadThemeManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        // Closing the reader drops the chapter list it keeps in ObjectCache.
        reader.pause().stop().destroy();
        server.stop();
        System.clearProperty("ebook.api.base");
    }

    @Test
    public void readsTheSitePageAndTurnsPagesAndChapters() throws Exception {
        BookReadActivity reader = openFromDetail("1");
        BookChapter page = current(reader);
        assertEquals(0, page.getChapterPosition());
        // Page numbers within a chapter start at 1 while chapter positions start at 0.
        assertEquals(1, page.getReadPage());
        String text = text(page);
        // The first page begins with the chapter's first paragraph, indented by eight spaces.
        assertTrue(text, text.startsWith("        清晨的山雾还没有散尽"));
        // This string must not be part of the extracted chapter text.
        assertFalse(text, text.contains("青竹书屋"));

        // Volume down turns to the next page; the large font set in setUp gives the chapter a
        // second page to reach.
        volumeDown(reader);
        waitUntil(() -> current(reader).getReadPage() == 2);
        assertEquals(0, current(reader).getChapterPosition());
        assertTrue(text(current(reader)).contains("他回头看了一眼住了十二年的小院"));

        // The menu's next-chapter button jumps straight to chapter 1, which shows a loading
        // placeholder until its text arrives.
        reader.findViewById(R.id.book_read_menu_next_chapter).performClick();
        waitUntil(() -> current(reader).getChapterPosition() == 1 && loaded(current(reader)));
        assertTrue(text(current(reader)).contains("山下小镇的茶肆里坐满了赶路的客人"));
    }

    @Test
    public void inScrollModeTheNextChapterIsAppendedAtTheEnd() throws Exception {
        BookReadActivity reader = openFromDetail("1");
        // Switching to vertical scroll mode rebuilds the pager's item list, which is awaited next.
        reader.findViewById(R.id.read_menu_page_vertical).performClick();
        RecyclerViewPager pager = (RecyclerViewPager) reader.findViewById(R.id.book_read_listview);
        assertEquals(RecyclerViewPager.ScrollType.vertical, pager.getScrollType());
        // Only the open chapter is listed now; the next one is fetched when its end is passed.
        waitUntil(() -> pager.getAdapter().getItemCount() == 2 && current(reader).getChapterPosition() == 0);
        // Presses volume down at most five times while still in chapter 0; each round records
        // position and item count and waits until one changes, since a press either moves a page
        // or appends the next chapter.
        for (int i = 0; i < 5 && current(reader).getChapterPosition() == 0; i++) {
            int position = pager.getCurrentPosition();
            int count = pager.getAdapter().getItemCount();
            sleep(250);
            volumeDown(reader);
            waitUntil(() -> pager.getCurrentPosition() != position || pager.getAdapter().getItemCount() != count);
        }
        assertEquals(1, current(reader).getChapterPosition());
        assertTrue(text(current(reader)).contains("山下小镇的茶肆"));

        // A chapter opened alone, paged on and back: back from its first page shows the previous
        // chapter's last page.
        reader.findViewById(R.id.book_read_menu_next_chapter).performClick();
        waitUntil(() -> current(reader).getChapterPosition() == 2 && loaded(current(reader)));
        sleep(250);
        volumeDown(reader);
        waitUntil(() -> current(reader).getReadPage() == 2);
        sleep(250);
        // Back from page 2 lands on page 1 of chapter 2; the next press goes back past the
        // chapter's start into chapter 1.
        volumeUp(reader);
        waitUntil(() -> current(reader).getReadPage() == 1);
        sleep(250);
        volumeUp(reader);
        waitUntil(() -> current(reader).getChapterPosition() == 1);
        // The view must be measured and laid out before it can be drawn below.
        layOut(reader.getWindow().getDecorView());
        StringBuilder drawn = new StringBuilder();
        // A Canvas whose drawText only records each line collects the text actually drawn for the
        // current page, on a 320 by 470 bitmap matching layOut.
        pager.findViewHolderForAdapterPosition(pager.getCurrentPosition()).itemView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String line, float x, float y, Paint paint) {
                drawn.append(line);
            }
        });
        // Going back from a chapter's first page lands on the previous chapter's last page, so the
        // read page equals the page count.
        assertEquals(current(reader).getAllPage(), current(reader).getReadPage());
        assertTrue(drawn.toString(), drawn.toString().contains(text(current(reader))));
    }

    @Test
    public void menuAddsABookmarkAndSwitchesNightMode() throws Exception {
        // Offline the chapter list never comes, and there is no page to mark. A list that an
        // earlier test left in the shared cache would come at once.
        ObjectCache.getInstance().remove("1");
        // Points the API at an address where the test server is not listening, so the chapter list
        // fails to load.
        System.setProperty("ebook.api.base", "http://127.0.0.1:9/");
        // The reader is opened without waiting, since no page ever loads; tapping add-bookmark
        // with no page must not crash the test.
        openFromDetail("1", false).findViewById(R.id.view_readmenu_popview_add_bookmark).performClick();
        // This reader is destroyed here because the next openFromDetail overwrites the field
        // tearDown uses.
        reader.pause().stop().destroy();
        System.setProperty("ebook.api.base", server.getBaseUrl());

        // Saved before opening so the reader's menu picks it up; the seek bar check below expects
        // this value.
        PrefsHelper.getInstance().putInt("Brightness_Value_Code", 200);
        BookReadActivity reader = openFromDetail("1");
        TextView bookmark = (TextView) reader.findViewById(R.id.view_readmenu_popview_add_bookmark);
        bookmark.performClick();
        // The tap records the bookmark in ReaderSettings and relabels the button as its delete
        // action.
        assertTrue(ReaderSettings.getInstance().hasBookmark("1", "1", 1));
        assertEquals("删除书签", bookmark.getText().toString());

        reader.findViewById(R.id.read_menu_day_night_switch_bt).performClick();
        assertTrue(PrefsHelper.getInstance().getBoolean("nightMode", false));
        View layout = reader.findViewById(R.id.read_book_layout);
        // Night mode sets the reading layout's background to this dark color.
        assertEquals(Color.parseColor("#1D1D1D"), ((ColorDrawable) layout.getBackground()).getColor());

        reader.findViewById(R.id.read_menu_day_night_switch_bt).performClick();
        assertFalse(PrefsHelper.getInstance().getBoolean("nightMode", true));
        // Back in day mode the content paint returns to the day text color.
        assertEquals(0xff414141, ReadThemeManager.getInstance().getContentPaint().getColor());

        // A tap in the middle opens the menu, whose bar shows the saved brightness.
        View pager = reader.findViewById(R.id.book_read_listview);
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap at (160, 200), which opens the
        // menu.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        assertEquals(200, ((SeekBar) reader.findViewById(R.id.read_menu_brightness_seekbar)).getProgress());

        // 系统 brightness: the phone's setting, on the window's 0 to 1 scale
        Settings.System.putInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // With the flag stored as false, the click switches the window to the system brightness.
        PrefsHelper.getInstance().putBoolean("Brightness_Is_System_Code", false);
        reader.findViewById(R.id.read_menu_system_brightness).performClick();
        // The system value 128 on the 0 to 255 scale becomes 128 / 255, about 0.502, in the
        // window's attributes.
        assertEquals(128 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void aWholeBookSourceChangeOpensTheCurrentChapterFromTheNewSite() throws Exception {
        BookReadActivity reader = openFromDetail("1");
        // Reporting a failed chapter starts ChangeSourceActivity for a result; its intent is
        // replayed into a separately built activity.
        reader.findViewById(R.id.read_menu_report_failed).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        ChangeSourceActivity change = Robolectric.buildActivity(ChangeSourceActivity.class, intent).setup().get();
        RecyclerView sites = (RecyclerView) change.findViewById(R.id.change_source_recycler_view);
        waitUntil(() -> sites.getAdapter().getItemCount() == 2);
        sites.findViewHolderForAdapterPosition(0).itemView.performClick();
        // In the dialog that opens on a site tap, this option changes the source for the whole
        // book.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_change_source_all_txt).performClick();
        waitUntil(change::isFinishing);
        Intent result = shadowOf(change).getResultIntent();
        String site = ((BookSource) result.getSerializableExtra("bookSource")).getSiteid();
        // The chosen site differs from the one the current page was read from.
        assertNotEquals(current(reader).getSiteId(), site);
        // Robolectric does not pass the result back by itself, so it is delivered to the reader by
        // hand.
        shadowOf(reader).receiveResult(intent, shadowOf(change).getResultCode(), result);
        // The reader reloads the same chapter, position 0, from the new site, so the page shows
        // the same opening text.
        waitUntil(() -> loaded(current(reader)) && site.equals(current(reader).getSiteId()));
        assertEquals(0, current(reader).getChapterPosition());
        assertTrue(text(current(reader)).startsWith("        清晨的山雾还没有散尽"));
    }

    @Test
    public void aFontIsDownloadedAndChosenForThePages() throws Exception {
        BookReadActivity reader = openFromDetail("1");
        reader.findViewById(R.id.read_menu_font_bt).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReadFontActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ReadFontActivity> fonts = Robolectric.buildActivity(ReadFontActivity.class, intent).setup();
        RecyclerView list = (RecyclerView) fonts.get().findViewById(R.id.read_font_recycler_view);
        // The font list loads asynchronously and holds four entries once ready.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        FontAdapter adapter = (FontAdapter) list.getAdapter();
        ReadFont font = adapter.getItem(1);
        assertEquals("DejaVu Sans", font.getFontname());
        // Rows exist only after layout, which findViewWithTag below needs.
        layOut(fonts.get().getWindow().getDecorView());
        // Each row's download control is tagged "downloadTxt" followed by the font's fid.
        list.findViewWithTag("downloadTxt" + font.getFid()).performClick();
        waitUntil(font::isFinish);
        // The downloaded file must be byte-for-byte as long as the font file at this path on the
        // test machine.
        assertEquals(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").length(),
                new File(font.getLocalPath()).length());

        // Tapping the row of a downloaded font selects it, storing its URL under
        // "refresh_read_font_url".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(font.getUrl(), PrefsHelper.getInstance().getString("refresh_read_font_url", ""));
        fonts.pause().stop().destroy();
        // After the font screen is closed, the reader's content paint uses a typeface other than
        // the default.
        assertNotSame(android.graphics.Typeface.DEFAULT, ReadThemeManager.getInstance().getContentPaint().getTypeface());
        assertNotNull(ReadThemeManager.getInstance().getContentPaint().getTypeface());
    }

    @Test
    public void theLastPageOpensTheReadEndPage() throws Exception {
        // What the shelf stores of its recommendations.
        CacheBean cache = new CacheBean();
        cache.setKey("BookShel_Search_Key");
        // The shelf's recommendation list is fetched from the server and cached under the shelf's
        // key, as the end page reads its suggestions from there.
        cache.setValue(get("api/novel/list.html?sort=desc&order=votenum&page=1&pagesize=50"));
        cache.save();
        BookReadActivity reader = openFromDetail("1");
        reader.findViewById(R.id.book_read_menu_next_chapter).performClick();
        waitUntil(() -> current(reader).getChapterPosition() == 1 && loaded(current(reader)));
        // Waits briefly between the two chapter jumps, before the second click.
        sleep(350);
        reader.findViewById(R.id.book_read_menu_next_chapter).performClick();
        waitUntil(() -> current(reader).getChapterPosition() == 2 && loaded(current(reader)));
        Intent end = null;
        // Turns at most four pages in the last chapter and stops as soon as the reader starts an
        // activity, which must be the end page.
        for (int i = 0; i < 4 && end == null; i++) {
            sleep(250);
            volumeDown(reader);
            end = shadowOf(reader).getNextStartedActivity();
        }
        assertNotNull(end);
        assertEquals(BookReadEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("青云剑歌", end.getStringExtra("title"));

        BookReadEndActivity endPage = Robolectric.buildActivity(BookReadEndActivity.class, end).setup().get();
        RecyclerView books = (RecyclerView) endPage.findViewById(R.id.book_readend_recycler_view);
        // The end page shows five recommended books from the cached list.
        assertEquals(5, books.getAdapter().getItemCount());
        endPage.findViewById(R.id.book_readend_to_bookshelf_bt).performClick();
        Intent shelf = shadowOf(endPage).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shelf.getComponent().getClassName());
        // Going back to the shelf starts MainActivity with type 1001.
        assertEquals(1001, shelf.getIntExtra("type", 0));
    }

    @Test
    public void aRuleThatFindsNoTextShowsTheErrorPage() throws Exception {
        CacheBean rules = new CacheBean();
        rules.setKey("ChapterRuleBean_Key");
        // A rule for site "2" whose pattern only matches text inside em tags, with option "s", so
        // extraction finds no chapter text.
        rules.setValue("{\"status\":1,\"info\":\"\",\"data\":[{\"siteid\":\"2\",\"chapter_api\":{\"rule\":\"\"},\"rule\":{\"rule\":\"<em>(.+?)</em>\",\"option\":\"s\"}}]}");
        rules.save();
        BookReadActivity reader = openFromDetail("4");
        // When no text is found the page's first value is the marker "Error_2" instead of content.
        assertEquals("Error_2", current(reader).getValues().get(0));
        layOut(reader.getWindow().getDecorView());
        RecyclerViewPager pager = (RecyclerViewPager) reader.findViewById(R.id.book_read_listview);
        View item = pager.findViewHolderForAdapterPosition(pager.getCurrentPosition()).itemView;
        // The error layout with a retry button is visible for that page.
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_read_error_layout).getVisibility());
        assertEquals("重试", ((TextView) item.findViewById(R.id.item_read_error_reload_bt)).getText().toString());
    }

    private BookReadActivity openFromDetail(String id) throws Exception {
        return openFromDetail(id, true);
    }

    private BookReadActivity openFromDetail(String id, boolean wait) throws Exception {
        // The book comes from the server's info endpoint and is parsed by GsonDataHelper, as the
        // app would get it.
        Book book = GsonDataHelper.formBook(new JSONObject(get("api/novel/info.html?novelid=" + id)));
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, detailIntent).setup().get();
        // The reader is reached the way a user reaches it: the detail screen's read button starts
        // it, and that intent is used to build the reader.
        detail.findViewById(R.id.activity_book_detail_read_bt).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The controller is stored in the field so tearDown destroys this reader.
        reader = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        BookReadActivity activity = reader.get();
        if (wait) {
            // Ready means a page exists and its first value is no longer the "Cur_Loading"
            // placeholder.
            waitUntil(() -> current(activity) != null && !"Cur_Loading".equals(current(activity).getValues().get(0)));
        }
        return activity;
    }

    private String get(String path) throws Exception {
        // Reads the whole response and decodes it as UTF-8; the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the item at the pager's current position, or null while the adapter is missing or
     * the position is past its items; callers inside waitUntil may then throw, which waitUntil
     * treats as not ready.
     */
    private static BookChapter current(BookReadActivity reader) {
        RecyclerViewPager pager = (RecyclerViewPager) reader.findViewById(R.id.book_read_listview);
        ReadContentAdapter adapter = (ReadContentAdapter) pager.getAdapter();
        if (adapter == null || pager.getCurrentPosition() >= adapter.getItemCount()) {
            return null;
        }
        return (BookChapter) adapter.getItem(pager.getCurrentPosition());
    }

    private static boolean loaded(BookChapter page) {
        // A page still loading carries the "Cur_Loading" marker as its first value.
        return !"Cur_Loading".equals(page.getValues().get(0));
    }

    private static String text(BookChapter page) {
        // Joins the page's values with no separator, so checks for a phrase work across value
        // boundaries.
        return String.join("", page.getValues());
    }

    private static void volumeDown(BookReadActivity reader) {
        // Calls onKeyDown directly rather than dispatching the key, so only the activity's own
        // handling runs.
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    private static void volumeUp(BookReadActivity reader) {
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    private static void layOut(View decor) {
        // Forces a 320 by 470 layout, exact in both dimensions, since the test has no real screen
        // to size the views.
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper while the reader's background work goes on, for 15 s at most. */
    private static void waitUntil(BooleanSupplier done) {
        // Each round advances the main looper by 20 ms, then checks the condition, then sleeps 30
        // ms so background threads progress; 300 rounds give the 15 s limit.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            sleep(30);
        }
        fail("timed out");
    }
}
