/*
 * Tests load-more and pull-to-refresh on a category list built for type 17, ordered by monthly
 * visits. The expected order comes from the stub books.json, sorted by monthvisit in descending
 * order. Page 1 then holds the first ten names and page 2 the rest. The test checks page 1, makes
 * a page 2 request fail through an API base without the API, checks the footer's text, and then
 * loads page 2 for real. It then pulls down from the top to reload page 1 alone. A second test
 * checks that the toolbar's search item starts BookSearchActivity.
 */
package com.nornenix.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.ui.activity.BookClassifyListActivity;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/** A book list's pull-to-refresh and load-more (page 2 at the list's end, again after it failed; page 1 again on a pull); the toolbar's search. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    @Rule
    public final ListScreens.FreshServer server = new ListScreens.FreshServer();

    @After
    public void tearDown() {
        // The rule stops the server but does not clear the property, so it is cleared here.
        System.clearProperty("ebook.api.base");
    }

    /**
     * The list screen reads the category from the "Classify" extra. Type 17 selects ordering by
     * monthly visits.
     */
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
        // all sixteen books by monthly visits: page 1 holds the first ten, page 2 the last six
        List<String> names = new ArrayList<>();
        List<JsonObject> books = new ArrayList<>();
        // The relative path resolves against the working directory, so the test must run from the
        // project root where stubs/ lies.
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/com/nornenix/ebook/server/books.json"))
                .getAsJsonObject().getAsJsonArray("books")) {
            books.add(e.getAsJsonObject());
        }
        // Sorts in descending order, so names.get(0) is the most visited book and index 9 is the
        // last on page 1.
        books.sort((a, b) -> b.get("monthvisit").getAsInt() - a.get("monthvisit").getAsInt());
        for (JsonObject book : books) {
            names.add(book.get("name").getAsString());
        }

        BookClassifyListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.activity_list_recycler_view);
        PtrFrameLayout refreshLayout = activity.findViewById(R.id.activity_list_recycler_layout);
        ListScreens.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(names.get(0), nameAt(list, 0));
        assertEquals(names.get(9), nameAt(list, 9));
        // Position 10 is either beyond the adapter or a row without a book name, such as a footer.
        // Either way nameAt returns null.
        assertNull(nameAt(list, 10));

        // page 2 failing (no API under this base) ends the load-more; the end asks for page 2 again
        System.setProperty("ebook.api.base", server.get().getBaseUrl() + "none/");
        // Laying out at the top and then scrolling 5000 px reaches the list end, which starts the
        // page 2 request.
        list.scrollToPosition(0);
        ListScreens.rowAt(list, 0);
        list.scrollBy(0, 5000);
        // Row 10 is now the footer. Its first child shows the pull-up text again once the failed
        // request has ended.
        ListScreens.await(() -> "上拉加载更多".equals(((TextView) ((ViewGroup) ListScreens.rowAt(list, 10)).getChildAt(0)).getText().toString()));
        // Restores the real API so that the next scroll's page 2 request succeeds.
        System.setProperty("ebook.api.base", server.get().getBaseUrl());

        // scrolled from the top to the end: page 2 is asked for and appended
        list.scrollToPosition(0);
        ListScreens.rowAt(list, 0);
        list.scrollBy(0, 5000);
        // Index 11 is the second book on page 2, so seeing it means page 2 was appended after page
        // 1.
        ListScreens.await(() -> names.get(11).equals(nameAt(list, 11)));
        assertEquals(names.get(10), nameAt(list, 10));

        // pulled down from the top: page 1 replaces the list
        ListScreens.rowAt(list, 0);
        // Sends DOWN at y=20, MOVEs at 40, 60, up to 300, and UP at 300, a 280 px pull on the
        // refresh layout.
        drag(refreshLayout, 20, 300);
        // Once page 1 replaces the list, position 10 is empty again.
        ListScreens.await(() -> nameAt(list, 10) == null);
        assertEquals(names.get(9), nameAt(list, 9));
    }

    @Test
    public void theToolbarSearchOpensSearch() {
        BookClassifyListActivity activity = open();
        // This screen's search item has its own id, activity_public_toolbar_search.
        shadowOf(activity).clickMenuItem(R.id.activity_public_toolbar_search);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookSearchActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The book name in the row at position, or null where no book row is. */
    private static String nameAt(RecyclerView list, int position) {
        // Checks positions past the end first, because rowAt would throw there.
        if (position >= list.getAdapter().getItemCount()) {
            return null;
        }
        TextView name = ListScreens.rowAt(list, position).findViewById(R.id.item_simple_book_name_txt);
        // A row without the name view, such as the footer, gives null.
        return name == null ? null : name.getText().toString();
    }

    private static void drag(View view, float fromY, float toY) {
        // Every event uses the same down and event time. Only the y coordinate changes.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Steps 20 px at a time from fromY and stops at the last step not past toY.
        for (float y = fromY + 20; y <= toY; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
