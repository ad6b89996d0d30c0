/*
 * Opens the comment screen for book 1 and waits for the server's three comments. It checks that a
 * blank comment is refused with a toast, then logs in, posts one, and finds it in the top row and
 * in the server's stored comments. Last, it points the API base at a path with no API, forces
 * load-more on and pulls up, expecting the loading footer and then the idle footer once the
 * request fails. startServer runs again at the end, after the base property was changed.
 */
package com.nornenix.ebook.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.server.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A book's comments: the first page, an empty comment refused, a posted one on top, a failed later page. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    public void listsCommentsRefusesAnEmptyOneAndPutsThePostedOneOnTop() throws Exception {
        BookServer server = AppTestSupport.startServer();
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("id", "1").putExtra("title", "青云剑歌")).setup().get();
        final RecyclerView list = activity.findViewById(R.id.comment_list_recycler_view);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3);

        EditText input = activity.findViewById(R.id.search_input_et);
        // Two spaces count as empty, so the input is trimmed before the check.
        input.setText("  ");
        activity.findViewById(R.id.submit_comment).performClick();
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());

        // Login completes asynchronously, so posting waits until isLoggedIn reports true.
        UserSession.getInstance().login(activity, "书友小鱼", "123456");
        AppTestSupport.waitUntil(() -> UserSession.getInstance().isLoggedIn());
        input.setText("好书一本");
        activity.findViewById(R.id.submit_comment).performClick();
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 4);
        List<String> texts = AppTestSupport.visibleTexts(list);
        // The new comment is on top: its user name is the first visible text and its body the
        // third.
        assertEquals("书友小鱼", texts.get(0));
        assertEquals("好书一本", texts.get(2));
        assertTrue(server.stored("comments").toString().contains("好书一本"));

        // a later page failing (no API under this base) ends the load-more
        ((PtrFrameLayout) activity.findViewById(R.id.comment_list_recycler_layout)).setLoadMoreEnable(true); // as after a full page
        // The system property sets the app's API base; the added "none/" segment makes the next
        // page request fail.
        System.setProperty("ebook.api.base", server.getBaseUrl() + "none/");
        AppTestSupport.layout(activity);
        for (int y = 300; y >= 0; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 300 ? 0 : y == 0 ? 1 : 2, 9, y, 0));
        }
        assertTrue(AppTestSupport.visibleTexts(list).contains("正在加载..."));
        // Each poll lays the screen out again, so the footer view shows its current text.
        AppTestSupport.waitUntil(() -> {
            AppTestSupport.layout(activity);
            return AppTestSupport.visibleTexts(list).contains("上拉加载更多");
        });
        AppTestSupport.startServer();
    }
}
