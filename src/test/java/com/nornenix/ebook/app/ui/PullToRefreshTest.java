package com.nornenix.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.ui.activity.BookClassifyListActivity;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;
import com.nornenix.ebook.server.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A book list screen: its first page on opening, the next page at the list's end, page 1 again on a pull. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        System.setProperty("ebook.api.base", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ebook.api.base");
    }

    private BookClassifyListActivity open() {
        Classify classify = new Classify();
        classify.setName("月榜");
        classify.setCategoryType(17);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookClassifyListActivity.class)
                .putExtra("Classify", classify);
        return Robolectric.buildActivity(BookClassifyListActivity.class, intent).setup().get();
    }

    @Test
    public void theEndLoadsTheNextPageAndAPullStartsOver() throws Exception {
        // the data set's books by monthly visits: page 1 holds the first ten, page 2 the last two
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/com/nornenix/ebook/server/books.json"))
                .getAsJsonObject().getAsJsonArray("books")) {
            books.add(e.getAsJsonObject());
        }
        books.sort((a, b) -> b.get("monthvisit").getAsInt() - a.get("monthvisit").getAsInt());

        BookClassifyListActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.activity_list_recycler_view);
        final PtrFrameLayout refreshLayout = activity.findViewById(R.id.activity_list_recycler_layout);
        await(() -> list.getAdapter().getItemCount() > 0 && !refreshLayout.isRefreshing());
        assertEquals(name(books, 0), nameAt(list, 0));
        assertEquals(name(books, 9), nameAt(list, 9));
        assertEquals(null, nameAt(list, 10));

        // scrolled from the top to the end: page 2 is asked for and appended
        list.scrollToPosition(0);
        layout(list);
        list.scrollBy(0, 5000);
        await(() -> name(books, 11).equals(nameAt(list, 11)));
        assertEquals(name(books, 10), nameAt(list, 10));

        // pulled down from the top: page 1 replaces the list
        list.scrollToPosition(0);
        layout(list);
        drag(refreshLayout, 20, 300);
        assertEquals(true, refreshLayout.isRefreshing());
        await(() -> !refreshLayout.isRefreshing());
        assertEquals(name(books, 9), nameAt(list, 9));
        assertEquals(null, nameAt(list, 10));
    }

    @Test
    public void theToolbarSearchOpensSearch() {
        BookClassifyListActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.activity_public_toolbar_search);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookSearchActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String name(List<JsonObject> books, int i) {
        return books.get(i).get("name").getAsString();
    }

    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The book name shown in the row at position, or null when there is no book row there. */
    private static String nameAt(RecyclerView list, int position) {
        if (position >= list.getAdapter().getItemCount()) {
            return null;
        }
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView name = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.item_simple_book_name_txt);
        return name == null ? null : name.getText().toString();
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (float y = fromY + 20; y <= toY; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(true, done.call());
    }
}
