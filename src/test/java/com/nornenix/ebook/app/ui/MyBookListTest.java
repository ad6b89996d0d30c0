/*
 * Opens "my book lists" from the side menu, logged in as a user who has two published lists. The
 * published page shows them newest first. A long press and a confirmed dialog delete the first
 * one, and the page then shows one list. The test then builds a BookListPresenter2 on the page's
 * fragment and loads list 1's details, checking good_num. Opening the screen again from the same
 * intent shows one list, which shows that the server stored the deletion.
 */
package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.ListScreens.await;
import static com.nornenix.ebook.app.ui.ListScreens.rowAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.mvp.view.BookListView3;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.presenter.BookListPresenter2;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.MyBookListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My book lists, from the side menu: the published lists, one of them deleted, another's details loaded. */
@RunWith(RobolectricTestRunner.class)
public class MyBookListTest {
    @Rule
    public final ListScreens.FreshServer server = new ListScreens.FreshServer();

    @After
    public void tearDown() {
        UserSession.getInstance().logout();
    }

    @Test
    public void aPublishedListIsDeleted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This user owns the two published lists that the assertions below expect.
        ListScreens.login(main, "书友小鱼", "123456");
        // The side menu item starts MyBookListActivity, which is built below from the recorded
        // intent.
        main.findViewById(R.id.function_navigation_my_booklist).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyBookListActivity.class.getName(), next.getComponent().getClassName());
        MyBookListActivity mine = Robolectric.buildActivity(MyBookListActivity.class, next).setup().get();
        ViewPager pager = mine.findViewById(R.id.my_booklist_dirs_view_pager);

        // published, newest first
        RecyclerView published = list(pager, 0);
        await(() -> published.getAdapter().getItemCount() == 2);
        assertEquals("脑洞大开的科幻与穿越", name(published, 0));
        // A long press asks for deletion in a tips dialog, and its ok button confirms it.
        rowAt(published, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_ok_btn).performClick();
        // The row goes only after the server answers, so the test waits for the count to drop.
        await(() -> published.getAdapter().getItemCount() == 1);
        assertEquals("熬夜也要看完的武侠与修真", name(published, 0));

        // loading the other list's details gives them and leaves the list
        JSONObject[] detail = new JSONObject[1];
        // The fragment of page 0 serves as the presenter's view, so it must implement
        // BookListView3.
        new BookListPresenter2((BookListView3) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0))
                .loadBookListDetail("1", new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A one-element array lets the anonymous listener hand the response out,
                        // since it can only capture effectively final locals.
                        detail[0] = response;
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
        await(() -> detail[0] != null);
        // good_num is read as a string from the response's data object.
        assertEquals("2", detail[0].optJSONObject("data").optString("good_num"));

        // the server has deleted it: opened again, the screen lists one
        MyBookListActivity reopened = Robolectric.buildActivity(MyBookListActivity.class, next).setup().get();
        // A new screen from the same intent loads the list from the server again.
        RecyclerView publishedAgain = list((ViewPager) reopened.findViewById(R.id.my_booklist_dirs_view_pager), 0);
        await(() -> publishedAgain.getAdapter().getItemCount() == 1);
    }

    /**
     * getView() must be non-null, which it is once the page's fragment has a view.
     */
    private static RecyclerView list(ViewPager pager, int position) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView()
                .findViewById(R.id.my_booklist_recycler_view);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) rowAt(list, position).findViewById(R.id.item_simple_book_name_txt)).getText().toString();
    }
}
