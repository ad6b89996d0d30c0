/*
 * Exercises the book list tab's three pages, each of which shows everyone's book lists. Page 0 is
 * ordered by praise, page 1 by views and page 2 by date. The test chooses page 1 before the pages
 * exist and checks that each page's order is still right. It opens the newest list and checks the
 * "bookListHot" extra. Then it points the API base at a path with no API, drags the list end
 * upward, and checks that the footer shows its loading text and goes back to its pull-up text. The
 * page and names helpers read a page's RecyclerView through the pager's FragmentStatePagerAdapter.
 */
package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.ListScreens.await;
import static com.nornenix.ebook.app.ui.ListScreens.rowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The book list tab: its pages list everyone's book lists by praise, views or date, also when chosen early, and
 * end a failed load-more; a list opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class BookListRecommendTest {
    @Rule
    public final ListScreens.FreshServer server = new ListScreens.FreshServer();

    @Test
    public void listsShownByOrderAndOneOpened() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_book_list_bt).performClick();
        // Running the pending transaction makes the tab's fragment, and so its ViewPager, exist
        // right away.
        main.getSupportFragmentManager().executePendingTransactions();
        ViewPager pager = main.findViewById(R.id.book_list_viewpager);
        // 热门, chosen before its page is made: most viewed first
        pager.setCurrentItem(1);
        // With item 1 current, the pager also makes both neighbours, so three children means pages
        // 0, 1 and 2 all exist.
        await(() -> pager.getChildCount() == 3);
        await(() -> names(page(pager, 1)).equals("熬夜也要看完的武侠与修真,脑洞大开的科幻与穿越,温柔治愈的言情小说"));
        // Page 0 is ordered by praise, so the second and third names swap compared with page 1.
        await(() -> names(page(pager, 0)).equals("熬夜也要看完的武侠与修真,温柔治愈的言情小说,脑洞大开的科幻与穿越"));

        // 最新: newest first, loaded when its page is shown
        pager.setCurrentItem(2);
        await(() -> names(page(pager, 2)).equals("脑洞大开的科幻与穿越,温柔治愈的言情小说,熬夜也要看完的武侠与修真"));
        rowAt(page(pager, 2), 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookListDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The newest list, at row 0 on page 2, has id "3".
        assertEquals("3", ((BookListHot) detail.getSerializableExtra("bookListHot")).getId());

        // a later page failing (no API under this base) ends the load-more
        RecyclerView newest = page(pager, 2);
        ((PtrFrameLayout) newest.getParent()).setLoadMoreEnable(true); // as after a full page
        // Under this base the next request gets an HTTP error, so the load-more fails.
        System.setProperty("ebook.api.base", server.get().getBaseUrl() + "none/");
        // Lays out the list so the drag below lands on real rows.
        rowAt(newest, 0);
        // Sends DOWN at y=300, MOVEs at 280, 260, down to 20, and UP at 0, which is 16 events.
        // This pulls the list end up by 300 px to start a load-more.
        for (int y = 300; y >= 0; y -= 20) {
            newest.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 300 ? MotionEvent.ACTION_DOWN : y == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 9, y, 0));
        }
        assertTrue(AppTestSupport.visibleTexts(newest).contains("正在加载..."));
        // rowAt lays the list out again, so the footer text being read is current.
        await(() -> rowAt(newest, 0) != null && AppTestSupport.visibleTexts(newest).contains("上拉加载更多"));
        // Restores the server's base so any later request in this test reaches the API.
        System.setProperty("ebook.api.base", server.get().getBaseUrl());
    }

    /**
     * The page's view must already exist. getView() is null before that, and this line would then
     * throw.
     */
    private static RecyclerView page(ViewPager pager, int position) {
        return (RecyclerView) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(position).getView().findViewById(R.id.fragment_book_list_tj_recycler_view);
    }

    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        // A missing list or adapter counts as zero rows, so names returns "" and an await keeps
        // polling.
        int count = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View row = rowAt(list, i);
            // Joins with commas and no trailing comma. Three rows a, b and c give "a,b,c".
            names.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.item_simple_book_name_txt)).getText());
        }
        return names.toString();
    }
}
