/*
 * Fills the shelf table with CollectBook rows, starts MainActivity, whose first fragment is the
 * shelf, and checks how BookShelfFragment shows and changes those rows. Each test calls open once.
 * open saves the rows, waits until the adapter count equals the number of ids, and lays out the
 * activity so row holders exist. The server from AppTestSupport answers the shelf's update check,
 * and setUp logs the user out first. One test points ebook.api.base at a port where requests fail,
 * to check the empty shelf and the failure toast.
 */
package com.nornenix.ebook.app.ui.booklist;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {
    private MainActivity activity;
    private BookShelfFragment shelf;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.loggedOut();
    }

    private void open(String... ids) {
        // Each row gets a name built from its id, last chapter oid "1" and its id as save time.
        // With ids 1 and 2 the shelf puts book 2 in row 0, as the tap test expects.
        for (String id : ids) {
            CollectBook book = new CollectBook();
            book.setCollectId(id);
            book.setName("book " + id);
            book.setLastOid("1");
            book.setSaveTime(id);
            book.save();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shelf is taken as the first fragment MainActivity adds; the cast fails if that
        // changes.
        shelf = (BookShelfFragment) activity.getSupportFragmentManager().getFragments().get(0);
        list = activity.findViewById(R.id.fragment_shelf_recycler_view);
        // With no ids this waits for an empty adapter, which is the case the unreachable-server
        // test uses.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == ids.length);
        AppTestSupport.layout(activity);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void marksBooksWithNewChaptersAndShowsTheNotice() {
        open("1");
        TextView notice = activity.findViewById(R.id.fragment_shelf_notice_txt);
        // The shelf is shown again on the main thread only after the saving thread ends, so wait for the row.
        AppTestSupport.waitUntil(() -> {
            AppTestSupport.layout(activity);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
            return notice.getVisibility() == View.VISIBLE && holder != null
                    && holder.itemView.findViewById(R.id.item_book_shelf_is_new_txt).getVisibility() == View.VISIBLE;
        });
        // The new-chapter flag is saved to the database, not only shown on the row.
        assertTrue(DataSupport.where("collectId = ?", "1").findFirst(CollectBook.class).isNew());
        assertEquals("书架公告：长按书籍可以移出书架", notice.getText().toString());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // While the new-chapter mark shows, the row's not-read label stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.item_book_shelf_no_read_txt).getVisibility());
    }

    @Test
    public void aTapOpensTheReaderAndTheEditModeSelectsAndDeletesBooks() {
        open("1", "2");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader receives the tapped CollectBook under "collectBook".
        assertEquals("2", ((CollectBook) read.getSerializableExtra("collectBook")).getCollectId());

        // A long click enters edit mode with the pressed row already selected, so the delete label
        // counts one.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(shelf.isEditMode());
        TextView delete = activity.findViewById(R.id.fragment_shelf_delete_txt);
        assertEquals("删除(1)", delete.getText().toString());
        // Edit mode hides the main toolbar head. Back then leaves edit mode and brings the head
        // back instead of closing the activity.
        assertEquals(View.GONE, activity.findViewById(R.id.main_toolbar_head_layout).getVisibility());
        activity.onBackPressed();
        assertFalse(shelf.isEditMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_toolbar_head_layout).getVisibility());

        // Edit mode can also be turned on directly; select-all then selects both rows, so the
        // label counts two.
        shelf.setEditMode(true, -1);
        activity.findViewById(R.id.fragment_shelf_select_all_txt).performClick();
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        // Deleting waits for the confirmation dialog. Only after confirming are the rows gone from
        // both the table and the adapter, and edit mode ends.
        AppTestSupport.confirmDialog();
        assertEquals(0, DataSupport.findAll(CollectBook.class).size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(shelf.isEditMode());

        // A new row plus the "refresh_shelf_book" event reloads the shelf. The count is checked
        // right after post, so the reload must finish within the post call on this thread.
        new CollectBook().save();
        EventMessage refresh = new EventMessage();
        refresh.setAction("refresh_shelf_book");
        EventBus.getDefault().post(refresh);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theModeMenuSwitchesToTheRememberedListMode() {
        open("1");
        // Grid is the starting layout.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        Toolbar toolbar = activity.findViewById(R.id.fragment_shelf_toolbar);
        shelf.onMenuItemClick(toolbar.getMenu().findItem(R.id.book_shelf_action_mode));
        // Switching stores false under "book_shelf_defult_mode", so the chosen list layout is
        // remembered.
        assertFalse(PrefsHelper.getInstance().getBoolean("book_shelf_defult_mode", true));
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        AppTestSupport.layout(activity);
        // In list mode the row shows read progress as a count over a total; nothing has been read,
        // so it starts with "0/".
        TextView progress = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_book_shelf_reader_page_txt);
        assertTrue(progress.getText().toString().startsWith("0/"));
        shelf.onMenuItemClick(toolbar.getMenu().findItem(R.id.book_shelf_action_mode));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void anUnreachableServerLeavesTheEmptyShelfAndSaysSo() {
        System.setProperty("ebook.api.base", "http://127.0.0.1:9/");
        open();
        // The failure is reported as a toast and the list stays empty.
        AppTestSupport.waitUntil(() -> "书架加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
