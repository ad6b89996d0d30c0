/*
 * Checks a book list's detail screen for list id 2. The screen is started directly from a
 * BookListHot parsed from JSON. Logged out, both the collect menu item and the praise layout start
 * LoginActivity and leave the session's collection without the list. Logged in, the test waits for
 * two books and a praise count of 1. It then collects the list, which changes the menu title. It
 * praises the list, which raises the count to 2, and it opens the first book. UserSession is a
 * shared singleton, so each test logs out afterwards.
 */
package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.ListScreens.await;
import static com.nornenix.ebook.app.ui.ListScreens.rowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A book list's detail: collect and praise ask for a login first; logged in, its books, collect, praise, a book opened. */
@RunWith(RobolectricTestRunner.class)
public class BookListDetailTest {
    /**
     * A fresh server per test means the praise count always starts at "1", even though the second
     * test raises it.
     */
    @Rule
    public final ListScreens.FreshServer server = new ListScreens.FreshServer();

    @After
    public void tearDown() {
        // Without this, a login left in the singleton session would carry into the next test.
        UserSession.getInstance().logout();
    }

    /**
     * Only the id "2" matters to the assertions. The other fields are strings, the same shape the
     * list screens receive.
     */
    private static BookListDetailActivity open() {
        // as the list screens have it from the server's JSON
        BookListHot list = new Gson().fromJson("{\"id\":\"2\",\"name\":\"温柔治愈的言情小说\",\"bad_num\":\"0\"}", BookListHot.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListDetailActivity.class).putExtra("bookListHot", list);
        return Robolectric.buildActivity(BookListDetailActivity.class, intent).setup().get();
    }

    @Test
    public void collectAndPraiseNeedALogin() {
        BookListDetailActivity detail = open();
        // A null name makes login only log out.
        ListScreens.login(detail, null, null);
        // logging out keeps the session's collected lists, which the other test may have left with this one
        UserSession.getInstance().getBookLists().forEach(UserSession.getInstance()::removeBookList);
        // On this screen the item with the search id is the collect action. Logged out, it starts
        // LoginActivity instead of collecting.
        shadowOf(detail).clickMenuItem(R.id.search_activity_toolbar_search_bt);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.booklist_detail_praise_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Confirms that the refused collect added nothing to the session.
        assertEquals(false, UserSession.getInstance().containsBookList("2"));
    }

    @Test
    public void loggedInTheListIsShownCollectedAndPraised() {
        // A LoginActivity built only for this call serves as the context for the login.
        ListScreens.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "reader", "reader123");
        BookListDetailActivity detail = open();
        RecyclerView books = detail.findViewById(R.id.boollist_detail_recycler_view);
        TextView praise = detail.findViewById(R.id.booklist_detail_praise_txt);
        // Waits for list 2's two books. The praise count is read from the same load.
        await(() -> books.getAdapter().getItemCount() == 2);
        assertEquals("1", praise.getText().toString());

        shadowOf(detail).clickMenuItem(R.id.search_activity_toolbar_search_bt);
        // Collecting is asynchronous. The menu title is checked only after the session holds the
        // list.
        await(() -> UserSession.getInstance().containsBookList("2"));
        assertEquals("取消收藏", shadowOf(detail).getOptionsMenu().findItem(R.id.search_activity_toolbar_search_bt).getTitle().toString());

        detail.findViewById(R.id.booklist_detail_praise_layout).performClick();
        // Once the server answers, the praise count goes from 1 to 2.
        await(() -> praise.getText().toString().equals("2"));

        rowAt(books, 0).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first row of list 2 is novel id "5".
        assertEquals("5", ((Book) next.getSerializableExtra("book")).getNovel().getId());
        assertTrue(((Book) next.getSerializableExtra("book")).getNovel().getName().length() > 0);
    }
}
