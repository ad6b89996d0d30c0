/*
 * Drives the book detail screen with Robolectric against the local book server that
 * AppTestSupport.startServer brings up. Each screen is built from an Intent carrying a Book made
 * by the static book helper. The first test covers a logged-out visit: the author text from the
 * server, a stored footprint, a shelf toggle backed by a CollectBook row, the vote sending the
 * user to login, and the jump to the latest chapter. The second test checks that the similar-books
 * list holds four books of the passed category and that refreshes draw different sets.
 */
package com.nornenix.ebook.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.RecommendBookAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.helper.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The book detail screen as a list opens it: the server's info, the shelf, the footprint, the vote, the latest chapter;
 * the similar books of its category. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    /**
     * Builds the smallest Book the screens accept: an id and name on the novel part, a fixed
     * author name that the first test waits for, and an empty category object so category reads do
     * not meet null; callers may fill in the category's id and name.
     */
    static Book book(String id, String name) {
        Book book = new Book();
        book.setNovel(new Book.NovelNameBean());
        book.getNovel().setId(id);
        book.getNovel().setName(name);
        book.setAuthor(new Book.AuthorNameBean());
        book.getAuthor().setName("林听风");
        book.setCategory(new Book.CategoryNameBean());
        return book;
    }

    @Test
    public void showsTheBookAddsItToTheShelfAndRefusesAVoteLoggedOut() throws Exception {
        // The server must run before setup, because the screen sends its requests while it is
        // being built.
        AppTestSupport.startServer();
        // Logged out, the vote button has to start the login screen instead of voting.
        UserSession.getInstance().logout();
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("book", book("1", "青云剑歌"))).setup().get();
        final TextView author = activity.findViewById(R.id.activity_book_detail_author_txt);
        // The author arrives with the server reply, so the test polls for it; by then the
        // Footprint row for novel 1 has been written and can be looked up by novelId.
        AppTestSupport.waitUntil(() -> author.getText().toString().contains("林听风"));
        assertEquals("青云剑歌", DataSupport.where("novelId = ?", "1").findFirst(Footprint.class).getName());

        Button shelf = activity.findViewById(R.id.activity_book_detail_add_shelf_bt);
        assertEquals("加入书架", shelf.getText().toString());
        // One click flips the button label and saves a CollectBook whose collectId is the novel
        // id.
        shelf.performClick();
        assertEquals("移出书架", shelf.getText().toString());
        assertNotNull(DataSupport.where("collectId = ?", "1").findFirst(CollectBook.class));

        activity.findViewById(R.id.activity_book_detail_recommend_bt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the latest chapter opens the directory at its oid
        activity.findViewById(R.id.book_detail_new_chapter_layout).performClick();
        Intent dir = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookNovelDirActivity.class.getName(), dir.getComponent().getClassName());
        // The directory is opened at position 3, the latest chapter's oid for book 1; the
        // directory test opens it with the same extra.
        assertEquals(3, dir.getIntExtra("position", -1));
    }

    @Test
    public void similarBooksAreFourOfTheCategoryAndRefreshDrawsOthers() throws Exception {
        AppTestSupport.startServer();
        Book book = book("2", "星海归途");
        // Every book in the similar list must carry category id 7.
        book.getCategory().setId("7");
        book.getCategory().setName("科幻");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("book", book)).setup().get();
        RecyclerView similar = activity.findViewById(R.id.book_detail_recommend_recyclerView);
        AppTestSupport.waitUntil(() -> similar.getAdapter() != null);
        Set<Set<String>> drawn = new HashSet<>();
        // Ten rounds, with a refresh after each; a random pick can repeat, but the final assert
        // needs at least two different sets among the ten.
        for (int i = 0; i < 10; i++) {
            Set<String> names = new HashSet<>();
            for (Book one : ((RecommendBookAdapter) similar.getAdapter()).getList()) {
                assertEquals("7", one.getCategory().getId());
                names.add(one.getNovel().getName());
            }
            // Collecting names into a set makes the check require four distinct books, not four
            // entries that may repeat.
            assertEquals(4, names.size());
            drawn.add(names);
            activity.findViewById(R.id.book_detail_other_refresh).performClick();
        }
        assertTrue(drawn.size() > 1);
    }
}
