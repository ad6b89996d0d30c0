package com.nornenix.ebook.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.repository.CollectRepository;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Search: an empty key is refused, typing shows hints, a key from the keyboard or the go button lists the server's
 * books and is kept as history until cleared; a result goes on and off the shelf and opens; back to the shelf. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {
    private String event;

    @Subscribe
    public void onEvent(EventMessage message) {
        event = message.getAction();
    }

    @Test
    public void searchesKeepsTheKeyAndTakesAResultToTheShelf() throws Exception {
        AppTestSupport.startServer();
        ActivityController<BookSearchActivity> controller = Robolectric.buildActivity(BookSearchActivity.class).setup();
        BookSearchActivity activity = controller.get();
        final View results = activity.findViewById(R.id.search_result_layout);
        activity.findViewById(R.id.search_gosearch_layout).performClick();
        assertEquals("请输入关键字搜索", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, results.getVisibility());

        EditText input = activity.findViewById(R.id.search_input_et);
        input.setText("青云");
        final View hints = activity.findViewById(R.id.search_index_result_layout);
        AppTestSupport.waitUntil(() -> hints.getVisibility() == View.VISIBLE);
        assertEquals("[青云剑歌]", AppTestSupport.visibleTexts(hints).toString());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        final TextView count = activity.findViewById(R.id.search_result_txt);
        AppTestSupport.waitUntil(() -> count.getText().length() > 0);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("共1条搜索结果", count.getText().toString());
        assertTrue(AppTestSupport.visibleTexts(results).contains("青云剑歌"));
        // the key now stands among the hot words, once however often it was searched
        assertEquals("[青云]", AppTestSupport.visibleTexts(activity.findViewById(R.id.search_flexbox_layout)).toString());

        // 3 books, under a page (10): no load-more footer; a pull reloads page 1
        activity.findViewById(R.id.search_close_btn).performClick();
        input.setText("风");
        Thread.sleep(300); // taps 300 ms apart
        activity.findViewById(R.id.search_gosearch_layout).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        AppTestSupport.waitUntil(() -> count.getText().length() > 0);
        RecyclerView list = activity.findViewById(R.id.search_result_recycler_view);
        PtrFrameLayout refresh = activity.findViewById(R.id.search_result_recycler_layout);
        for (int y = 0; y <= 300; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? 0 : y == 300 ? 1 : 2, 9, y, 0));
        }
        assertTrue(refresh.isRefreshing());
        AppTestSupport.waitUntil(() -> !refresh.isRefreshing());
        AppTestSupport.layout(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        activity.findViewById(R.id.search_hot_search_refresh_txt).performClick();
        assertEquals("[风, 青云]", AppTestSupport.visibleTexts(activity.findViewById(R.id.search_flexbox_layout)).toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("青云剑歌", ((Book) detail.getSerializableExtra("book")).getNovel().getName());
        for (boolean on : new boolean[]{true, false}) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_book_shelf_edit_image).performClick();
            assertEquals(on, new CollectRepository().getCollectBook("1") != null);
            AppTestSupport.layout(activity);
        }
        activity.findViewById(R.id.search_hot_clear_history_txt).performClick();
        assertEquals("", PrefsHelper.getInstance().getString("search_history_key", null));

        Thread.sleep(300);
        activity.findViewById(R.id.search_gosearch_layout).performClick();
        assertEquals(1001, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        EventBus.getDefault().register(this);
        controller.destroy();
        EventBus.getDefault().unregister(this);
        assertEquals("refresh_shelf_book", event);
    }
}
