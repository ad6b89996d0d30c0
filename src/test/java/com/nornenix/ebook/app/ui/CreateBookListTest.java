/*
 * Creates a book list from the book list tab's menu while logged in as reader. First the test sets
 * only the intro and checks that saving is refused with a toast. It then picks one book on the
 * search screen and waits for it to show in the create screen's list. With the API base on a path
 * without the API, saving shows a failure dialog. With the base restored, the same screen saves
 * successfully, and confirming the dialog finishes it. Finally the test reads user 3's lists
 * straight from the server over HTTP and checks the new list's name, book count and cover.
 */
package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.ListScreens.await;
import static com.nornenix.ebook.app.ui.ListScreens.rowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.ui.activity.AddBookBySearchActivity;
import com.nornenix.ebook.app.ui.activity.CreateBookListActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Creating a book list, from the book list tab's menu: refused without a name; failed on an HTTP error; with a name, an intro and a book found by search, created on the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateBookListTest {
    @Rule
    public final ListScreens.FreshServer server = new ListScreens.FreshServer();

    @After
    public void tearDown() {
        UserSession.getInstance().logout();
    }

    @Test
    public void aListWithoutANameIsRefusedAndOneWithABookIsCreated() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server lookup at the end queries userid=3, the id this login is expected to have.
        ListScreens.login(main, "reader", "reader123");
        main.findViewById(R.id.main_book_list_bt).performClick();
        // The tab's fragment toolbar appears only after the looper runs, so the test waits for it.
        await(() -> main.findViewById(R.id.fragment_rank_list_toolbar) != null);
        ((Toolbar) main.findViewById(R.id.fragment_rank_list_toolbar)).getMenu().performIdentifierAction(R.id.book_list_add, 0);
        CreateBookListActivity create = Robolectric.buildActivity(CreateBookListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.create_book_detail_content_txt)).setText("雨天读的书");
        // With no title the save is refused with a toast, and no dialog appears.
        shadowOf(create).clickMenuItem(R.id.search_activity_toolbar_search_bt);
        assertEquals("标题和介绍不能为空", ShadowToast.getTextOfLatestToast());

        // a book picked by search
        create.findViewById(R.id.edit_delete_bt).performClick();
        // The button with the edit_delete_bt id starts the search-to-add screen.
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(AddBookBySearchActivity.class.getName(), next.getComponent().getClassName());
        AddBookBySearchActivity search = Robolectric.buildActivity(AddBookBySearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.add_book_search_et)).setText("烟雨");
        search.findViewById(R.id.add_book_search_bt).performClick();
        RecyclerView found = search.findViewById(R.id.add_book_recycler_view);
        // The search for "烟雨" is expected to match exactly one book.
        await(() -> found.getAdapter().getItemCount() == 1);
        rowAt(found, 0).performClick();
        ListView picked = create.findViewById(R.id.create_book_list_recyclerview);
        // The test delivers no activity result. It only waits until the pick shows up in the
        // create screen's ListView.
        await(() -> picked.getAdapter().getCount() == 1);

        ((EditText) create.findViewById(R.id.create_book_detail_title_txt)).setText("我的雨天书单");
        // a server without the API (an HTTP error) fails it
        System.setProperty("ebook.api.base", server.get().getBaseUrl() + "none/");
        // The title, intro and picked book stay on the screen, so the retry below sends the same
        // list.
        shadowOf(create).clickMenuItem(R.id.search_activity_toolbar_search_bt);
        // Failure and success are both shown in the tips dialog, not a toast, so awaitTip polls
        // the dialog's message.
        awaitTip("创建失败");
        System.setProperty("ebook.api.base", server.get().getBaseUrl());
        shadowOf(create).clickMenuItem(R.id.search_activity_toolbar_search_bt);
        awaitTip("创建成功");
        // Confirming the success dialog finishes the create screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_ok_btn).performClick();
        assertTrue(create.isFinishing());

        String lists;
        // Reads the server's data directly, without the app, so the check does not depend on any
        // screen.
        try (InputStream in = new URL(server.get().getBaseUrl() + "api/booklist/list.html?userid=3").openStream()) {
            // readAllBytes reads the whole body and needs Java 9 or later.
            lists = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Passing the body as the message prints it if the check fails. /cover/5.png is the cover
        // of the one picked book.
        assertTrue(lists, lists.contains("\"name\":\"我的雨天书单\"") && lists.contains("\"novel_num\":\"1\"")
                && lists.contains("/cover/5.png"));
    }

    /**
     * A missing dialog, or one without the message view, counts as not yet done. An older dialog
     * with different text keeps the wait going.
     */
    private static void awaitTip(String text) {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_tips_message_txt);
            return message != null && text.equals(message.getText().toString());
        });
    }
}
