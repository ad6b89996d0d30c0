/*
 * Walks the search screen from end to end. It opens the screen from the main screen's shelf
 * toolbar once the shelf has cached the recommended books. It then checks the hot words and the
 * "others" list drawn from those books, the refusal of an empty key, typed hints, searches from
 * the keyboard and from the go button, pull-to-refresh and load-more on the results, the shelf
 * toggle on a result, and the history kept across instances until it is cleared. The test object
 * joins EventBus only around the screen's destroy, to capture the action the screen posts. history
 * reads the history list straight from the screen's adapter.
 */
package com.nornenix.ebook.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.RecommendBookAdapter;
import com.nornenix.ebook.app.adapter.SearchHistoryAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.SearchStr;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Search, opened from the shelf: hot words and "大家都在看" from the recommended books; an empty key is refused,
 * typing shows hints, a key from the keyboard or the go button lists the server's books and is kept as history until
 * cleared; a result goes on and off the shelf and opens; back to the shelf. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {
    /**
     * Last action received by onEvent; it stays null unless the screen posts an EventMessage while
     * this object is registered.
     */
    private String event;

    @Subscribe
    public void onEvent(EventMessage message) {
        event = message.getAction();
    }

    @Test
    public void searchesKeepsTheKeyAndTakesAResultToTheShelf() throws Exception {
        AppTestSupport.startServer();
        // from the main screen: the shelf caches the recommended books, its toolbar's 搜索 opens the screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shelf stores the recommended books in a CacheBean under this key, and the search
        // screen reads them from there, so the screen is opened only after the row exists.
        AppTestSupport.waitUntil(() -> DataSupport.where("key = ?", "BookShel_Search_Key").findFirst(CacheBean.class) != null);
        Toolbar toolbar = main.findViewById(R.id.fragment_shelf_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.book_shelf_action_search, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The controller is kept so that the screen can be destroyed later and its destroy event
        // observed.
        ActivityController<BookSearchActivity> controller = Robolectric.buildActivity(BookSearchActivity.class, open).setup();
        BookSearchActivity activity = controller.get();
        Set<String> recommended = new HashSet<>();
        for (SearchStr str : DataSupport.findAll(SearchStr.class)) {
            recommended.add(str.getStr());
        }
        // The screen saves the recommended names as SearchStr rows; these 16 distinct names are
        // the pool that both the hot words and the others list must come from.
        assertEquals(16, recommended.size());
        // 热门搜索 draws 6 of the recommended names, 换一换 draws again
        Set<List<String>> drawn = new HashSet<>();
        // Each round must show exactly 6 names from the pool, and across ten refreshes at least
        // two rounds must differ.
        for (int i = 0; i < 10; i++) {
            List<String> hot = AppTestSupport.visibleTexts(activity.findViewById(R.id.search_flexbox_layout));
            assertEquals(6, hot.size());
            assertTrue(recommended.containsAll(hot));
            drawn.add(hot);
            activity.findViewById(R.id.search_hot_search_refresh_txt).performClick();
        }
        assertTrue(drawn.size() > 1);
        // 大家都在看 shows 4 recommended books, 换一换 draws again, a tap opens the book's detail
        RecyclerView others = activity.findViewById(R.id.search_recommend_recyclerView);
        Set<Set<String>> books = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            Set<String> names = new HashSet<>();
            for (Book book : ((RecommendBookAdapter) others.getAdapter()).getList()) {
                names.add(book.getNovel().getName());
            }
            assertEquals(4, names.size());
            assertTrue(recommended.containsAll(names));
            books.add(names);
            activity.findViewById(R.id.search_other_refresh_txt).performClick();
        }
        assertTrue(books.size() > 1);
        // Lays the activity out so the RecyclerView binds its view holders; without that,
        // findViewHolderForAdapterPosition returns null.
        AppTestSupport.layout(activity);
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent tapped = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), tapped.getComponent().getClassName());
        // The detail Intent carries the tapped Book itself, checked by name against the adapter's
        // first item.
        assertEquals(((RecommendBookAdapter) others.getAdapter()).getItem(0).getNovel().getName(),
                ((Book) tapped.getSerializableExtra("book")).getNovel().getName());

        final View results = activity.findViewById(R.id.search_result_layout);
        activity.findViewById(R.id.search_gosearch_layout).performClick();
        // With nothing typed, go only shows a toast and the result layout stays hidden.
        assertEquals("请输入关键字搜索", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, results.getVisibility());

        EditText input = activity.findViewById(R.id.search_input_et);
        input.setText("青云");
        final View hints = activity.findViewById(R.id.search_index_result_layout);
        // Hints are fetched as the text changes, so the test waits for their layout to appear.
        AppTestSupport.waitUntil(() -> hints.getVisibility() == View.VISIBLE);
        assertEquals("[青云剑歌]", AppTestSupport.visibleTexts(hints).toString());
        // IME_ACTION_SEARCH is the keyboard's search key. Idling the looper for 20 ms lets the
        // queued search start before the test polls for the count text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        final TextView count = activity.findViewById(R.id.search_result_txt);
        AppTestSupport.waitUntil(() -> count.getText().length() > 0);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("共1条搜索结果", count.getText().toString());
        assertTrue(AppTestSupport.visibleTexts(results).contains("青云剑歌"));
        assertEquals("[青云]", history(activity).toString());

        // 3 books, under a page (10): no load-more footer; a pull reloads page 1
        activity.findViewById(R.id.search_close_btn).performClick();
        input.setText("风");
        Thread.sleep(300); // taps 300 ms apart
        activity.findViewById(R.id.search_gosearch_layout).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        AppTestSupport.waitUntil(() -> count.getText().length() > 0);
        RecyclerView list = activity.findViewById(R.id.search_result_recycler_view);
        PtrFrameLayout refresh = activity.findViewById(R.id.search_result_recycler_layout);
        // Clearing the count text lets the wait below notice the reload that the pull triggers.
        count.setText("");
        for (int y = 0; y <= 300; y += 20) {
            // A synthetic drag from y 0 to 300 in steps of 20 at x 9: ACTION_DOWN (0) first,
            // ACTION_UP (1) at 300 and ACTION_MOVE (2) in between, which the refresh layout reads
            // as a pull-down.
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? 0 : y == 300 ? 1 : 2, 9, y, 0));
        }
        AppTestSupport.waitUntil(() -> count.getText().length() > 0);
        AppTestSupport.layout(activity);
        // The key matches three books, fewer than a page, so the adapter holds exactly three rows
        // and no footer row.
        assertEquals(3, list.getAdapter().getItemCount());
        // the history, newest first, once however often a key was searched
        assertEquals("[风, 青云]", history(activity).toString());
        // the next page is of the listed key, not of text typed since
        input.setText("苏");
        // Load-more is switched on by hand because three results would not enable it.
        refresh.setLoadMoreEnable(true); // as after a full page
        AppTestSupport.layout(activity);
        // The reverse drag, up the list from 300 to 0, asks for the next page. The count stays 3
        // and the history stays unchanged, so the freshly typed key neither started a search nor
        // entered the history.
        for (int y = 300; y >= 0; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 300 ? 0 : y == 0 ? 1 : 2, 9, y, 0));
        }
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[风, 青云]", history(activity).toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("青云剑歌", ((Book) detail.getSerializableExtra("book")).getNovel().getName());
        // Two clicks on the first result's shelf icon: the first must add book 1 to the shelf and
        // the second must remove it, checked through CollectRepository each time. Laying out again
        // rebinds the row before the next click.
        for (boolean on : new boolean[]{true, false}) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_book_shelf_edit_image).performClick();
            assertEquals(on, new CollectRepository().getCollectBook("1") != null);
            AppTestSupport.layout(activity);
        }

        Thread.sleep(300);
        activity.findViewById(R.id.search_gosearch_layout).performClick();
        // After the pause, the go tap must start an activity whose Intent carries type 1001.
        assertEquals(1001, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        // Registered only around destroy, so event ends up holding what the screen posts while
        // going away; unregistering afterwards keeps this object off the bus for later tests.
        EventBus.getDefault().register(this);
        controller.destroy();
        EventBus.getDefault().unregister(this);
        assertEquals("refresh_shelf_book", event);

        // reopened, the screen keeps the history until 清空 empties it for good
        BookSearchActivity again = Robolectric.buildActivity(BookSearchActivity.class, open).setup().get();
        // A new instance built from the same Intent shows the same history, so the history
        // outlives the destroyed screen.
        assertEquals("[风, 青云]", history(again).toString());
        again.findViewById(R.id.search_hot_clear_history_txt).performClick();
        assertTrue(history(again).isEmpty());
        // A third instance shows that the clear reached storage, while its hot words are still
        // drawn from the pool.
        BookSearchActivity cleared = Robolectric.buildActivity(BookSearchActivity.class, open).setup().get();
        assertTrue(history(cleared).isEmpty());
        assertTrue(recommended.containsAll(AppTestSupport.visibleTexts(cleared.findViewById(R.id.search_flexbox_layout))));
    }

    /**
     * Returns the adapter's own list, so the comparisons see exactly what the history adapter
     * holds and in its order.
     */
    private static List<String> history(BookSearchActivity activity) {
        RecyclerView history = activity.findViewById(R.id.search_history_recycler_view);
        return ((SearchHistoryAdapter) history.getAdapter()).getList();
    }
}
