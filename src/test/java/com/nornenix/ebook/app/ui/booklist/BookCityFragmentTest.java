/*
 * Opens MainActivity, switches to the book city tab and checks what the index request to
 * AppTestSupport's server fills in: section titles and book rows in the RecyclerView, a cache row
 * in the database, and the activities started by tapping. The failure test points ebook.api.base
 * at a local port where the load fails, then calls startServer before tapping reload. The reload
 * succeeds there, which shows that startServer makes the API reachable again; setUp and tearDown
 * call it for the same reason.
 */
package com.nornenix.ebook.app.ui.booklist;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.ui.activity.BookClassifyListActivity;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookCityFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    private MainActivity openCity() {
        // setup() takes the activity through create, start and resume. The main looper is then
        // idled so the tab switch and its fragment work run before the caller looks at views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_book_city_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void showsTheIndexSectionsAndOpensABookOrASectionsList() {
        MainActivity activity = openCity();
        RecyclerView list = activity.findViewById(R.id.fragment_city_recycler_view);
        // More than two items means the section title and book row used at positions 1 and 2 below
        // have arrived.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        assertEquals(View.GONE, activity.findViewById(R.id.view_loadingview).getVisibility());
        // The index response is also stored under this cache key.
        assertNotNull(DataSupport.where("key = ?", "BookCity_Cache_DB_Key").findFirst(CacheBean.class));
        // Lays out the views so findViewHolderForAdapterPosition returns holders instead of null.
        AppTestSupport.layout(activity);

        View title = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("男生热门", ((android.widget.TextView) title.findViewById(R.id.item_simple_book_title_title_txt)).getText().toString());
        title.findViewById(R.id.item_simple_book_view_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookClassifyListActivity.class.getName(), more.getComponent().getClassName());
        // The section's "more" link passes a Classify whose category type is 15 for this section.
        assertEquals(15, ((Classify) more.getSerializableExtra("Classify")).getCategoryType());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The book row passes its Book under "book", with a novel id set.
        assertNotNull(((Book) detail.getSerializableExtra("book")).getNovel().getId());
    }

    @Test
    public void aFailedIndexLoadOffersAReload() throws Exception {
        System.setProperty("ebook.api.base", "http://127.0.0.1:9/");
        MainActivity activity = openCity();
        View failed = activity.findViewById(R.id.view_loading_failed_txt);
        // The failure text shows only after the request has failed, so the test waits for it
        // instead of asserting at once.
        AppTestSupport.waitUntil(() -> failed.isShown());

        AppTestSupport.startServer();
        failed.performClick();
        RecyclerView list = activity.findViewById(R.id.fragment_city_recycler_view);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        // After a successful reload the loading view is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.view_loadingview).getVisibility());
    }
}
