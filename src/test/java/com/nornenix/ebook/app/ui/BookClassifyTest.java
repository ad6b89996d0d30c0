/*
 * Drives the category screens against a fresh book server under Robolectric. The first test
 * reaches the category grid through the book city toolbar's menu action, waits for the fourteen
 * categories, and checks that the grid's data was kept in preferences under book_class_data. It
 * then follows one category to its book list and one book to the detail intent. The second test
 * starts the category screen on its own and checks that a reader shortcut sends category type 16
 * and gets three books in a fixed order. Both tests use ListScreens to wait for requests and to
 * lay out rows.
 */
package com.nornenix.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.nornenix.ebook.app.ui.ListScreens.rowAt;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.ui.activity.BookClassifyActivity;
import com.nornenix.ebook.app.ui.activity.BookClassifyListActivity;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.utils.PrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Categories, from the book city's menu: the grid from the server (then cached), a category's books, a book opened; the shortcuts' filters. */
@RunWith(RobolectricTestRunner.class)
public class BookClassifyTest {
    /**
     * Each test gets its own server, and ebook.api.base points at it, so the counts 14, 1 and 3
     * come from unchanged server data.
     */
    @Rule
    public final ListScreens.FreshServer server = new ListScreens.FreshServer();

    @Test
    public void aCategoryShowsItsBooksAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_book_city_bt).performClick();
        // The city fragment is added after the click, so its toolbar exists only once the looper
        // has run. Looking it up at once could return null.
        ListScreens.await(() -> main.findViewById(R.id.fragment_city_toolbar) != null);
        ((Toolbar) main.findViewById(R.id.fragment_city_toolbar)).getMenu().performIdentifierAction(R.id.book_city_action_edit_ok, 0);
        // Robolectric records the started intent instead of launching it. Building the next
        // activity from that intent passes on whatever extras the menu action added.
        BookClassifyActivity classify = Robolectric.buildActivity(BookClassifyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = classify.findViewById(R.id.activity_classify_recycler_view);
        // The categories load asynchronously, so the test polls until all 14 reach the adapter
        // rather than checking right away.
        ListScreens.await(() -> grid.getAdapter().getItemCount() == 14);
        assertTrue(PrefsHelper.getInstance().getString("book_class_data", "").contains("武侠"));

        // 武侠 (id 9) holds one book, 青云剑歌
        View row = rowAt(grid, 9);
        assertEquals("武侠", ((TextView) row.findViewById(R.id.item_book_classify_name_txt)).getText().toString());
        // The click starts BookClassifyListActivity with the chosen category. That screen is built
        // here from the recorded intent.
        row.performClick();
        BookClassifyListActivity list = Robolectric.buildActivity(BookClassifyListActivity.class,
                shadowOf(classify).getNextStartedActivity()).setup().get();
        RecyclerView books = list.findViewById(R.id.activity_list_recycler_view);
        ListScreens.await(() -> books.getAdapter().getItemCount() == 1);
        rowAt(books, 0).performClick();
        // The detail screen is never built. The test only checks the intent's target class and its
        // serialized "book" extra.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("青云剑歌", ((Book) detail.getSerializableExtra("book")).getNovel().getName());
    }

    @Test
    public void theShortcutsListTheirReadersCategories() {
        // Built with no intent, so the screen shows only its grid and shortcut layouts.
        BookClassifyActivity classify = Robolectric.buildActivity(BookClassifyActivity.class).setup().get();
        classify.findViewById(R.id.book_classify_woman_layout).performClick();
        Intent next = shadowOf(classify).getNextStartedActivity();
        // The extra key "Classify" is case-sensitive and must match what BookClassifyListActivity
        // reads.
        assertEquals(16, ((Classify) next.getSerializableExtra("Classify")).getCategoryType());
        BookClassifyListActivity list = Robolectric.buildActivity(BookClassifyListActivity.class, next).setup().get();
        RecyclerView books = list.findViewById(R.id.activity_list_recycler_view);
        // 言情, 穿越 and 青春 (5|12|13) by monthly visits
        ListScreens.await(() -> books.getAdapter().getItemCount() == 3);
        assertEquals("烟雨江南遇见你", name(books, 0));
        assertEquals("重回大明做书生", name(books, 1));
        assertEquals("那年夏天的风", name(books, 2));
    }

    /**
     * Lays out the row through rowAt and reads its book name. A position with no bound holder
     * throws, because rowAt dereferences the holder.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) rowAt(list, position).findViewById(R.id.item_simple_book_name_txt)).getText().toString();
    }
}
