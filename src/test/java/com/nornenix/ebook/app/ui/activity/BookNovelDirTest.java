/*
 * Opens the chapter directory with the extras the detail screen sends for its latest chapter.
 * Before that it seeds one bookmark and two stored chapters for novel 1, while the server knows
 * three chapters. The list helper finds each of the two pager fragments by its type argument and
 * returns its ListView, so chapter rows and bookmark rows can be tapped separately. The test then
 * checks the tab counts, the highlight of the current chapter, the position and read page handed
 * to the reader, and the deletion of the bookmark in edit mode, which also updates the bookmark
 * tab's count.
 */
package com.nornenix.ebook.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.repository.BookMarkDao;
import com.nornenix.ebook.app.ui.book.BookReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The directory opened at the latest chapter from the detail screen: chapters, bookmarks, a pick opens the reader, a mark deleted. */
@RunWith(RobolectricTestRunner.class)
public class BookNovelDirTest {

    @Test
    public void listsChaptersAndBookmarksAndOpensThePickedChapter() throws Exception {
        AppTestSupport.startServer();
        // chapters are fetched, not taken from what another test left in the process's cache
        ObjectCache.getInstance().remove("1");
        BookMark mark = new BookMark();
        mark.setNovelId("1");
        mark.setChapterId("2");
        // The read page is stored as a string; the reader receives it as the int 4, as asserted
        // further down.
        mark.setReadPage("4");
        mark.setPosition(1);
        mark.setName("第2章 茶肆风波");
        new BookMarkDao().saveBookMark(mark);
        // two chapters stored by an earlier visit; the server has a third
        for (int i = 1; i <= 2; i++) {
            ChapterBean stored = new ChapterBean();
            stored.setNovelId("1");
            stored.setOid(String.valueOf(i));
            // Stored positions count from 0 while oids count from 1, so oid 1 sits at position 0.
            stored.setPosition(i - 1);
            stored.setSiteid("1");
            stored.setName(i == 1 ? "第1章 断剑下山" : "第2章 茶肆风波");
            stored.save();
        }
        Intent intent = new Intent().putExtra("novelId", "1").putExtra("novelName", "青云剑歌")
                .putExtra("position", 3).putExtra("type", "detail_new_chapter")
                .putExtra("book", BookDetailTest.book("1", "青云剑歌"));
        BookNovelDirActivity activity = Robolectric.buildActivity(BookNovelDirActivity.class, intent).setup().get();
        ListView chapters = list(activity, "NovelDir");
        // the stored two show at once; the server's third is parsed on a worker, and a tap on a row
        // before the main thread takes it finds the list unchanged
        for (int i = 0; i < 500 && chapters.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The tap is sent as a raw down and up pair at the row's vertical centre, 20 ms apart, so
        // it goes through the ListView's own touch handling rather than a direct item-click call.
        View row = chapters.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        chapters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        chapters.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
        final TabLayout tabs = activity.findViewById(R.id.novel_dirs_tab_layout);
        // The tab title carries the chapter count, so waiting for 3 confirms that the server's
        // third chapter was merged with the two stored ones.
        AppTestSupport.waitUntil(() -> "目录 3".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals("书签 1", tabs.getTabAt(1).getText().toString());

        assertEquals("第3章 夜渡寒江", ((ChapterBean) chapters.getItemAtPosition(2)).getName());
        // the latest chapter's oid 3 is the third row, marked as the current one
        TextView latest = chapters.getChildAt(2).findViewById(R.id.item_novel_chapter_name);
        assertEquals(Color.parseColor("#46b751"), latest.getCurrentTextColor());
        // performItemClick at position 1 picks the second chapter, and the reader receives that
        // row's position, 1.
        chapters.performItemClick(null, 1, 1);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("position", -1));

        ListView marks = list(activity, "BookMark");
        // A bookmark row opens the reader at the mark's saved page rather than at the start of the
        // chapter.
        marks.performItemClick(null, 0, 0);
        read = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, read.getIntExtra("readPage", -1));

        // on the bookmark page the header edits: a picked mark is deleted
        ((ViewPager) activity.findViewById(R.id.novel_dirs_view_pager)).setCurrentItem(1);
        // The header button puts the bookmark page into edit mode. The next item click then
        // selects the mark instead of opening it, and the button found through the list's parent
        // deletes the selection from the database.
        activity.findViewById(R.id.novel_dirs_actionbar_collection).performClick();
        marks.performItemClick(null, 0, 0);
        ((View) marks.getParent()).findViewById(R.id.edit_select_all_bt).performClick();
        assertEquals(0, DataSupport.where("novelId = ?", "1").find(BookMark.class).size());
        assertEquals("书签 0", tabs.getTabAt(1).getText().toString());
    }

    /**
     * Matches fragments by their "type" argument. A fragment without arguments would throw here,
     * and a type that no fragment has fails with an AssertionError naming it.
     */
    private static ListView list(BookNovelDirActivity activity, String type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) {
                return f.getView().findViewById(R.id.fragment_book_novel_dir_recycler_view);
            }
        }
        throw new AssertionError(type);
    }
}
