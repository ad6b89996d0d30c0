/*
 * Tests the app's secondary screens against a running test book server: feedback, settings,
 * footprints, download manager, cloud shelf and report. Each test builds a screen with
 * Robolectric, drives it by clicks and dialog confirmations, then checks toasts, started intents,
 * list contents, the LitePal database or what the server stored. Network work runs off the main
 * thread, so every server-side effect is awaited with AppTestSupport.waitUntil rather than
 * asserted at once. setUp starts a fresh server and logs the user out before each test, and the
 * one test that logs in also logs out at its end.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.DownloadBean;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.net.callback.AppDirs;
import com.nornenix.ebook.app.net.utils.DownloadNotifier;
import com.nornenix.ebook.app.repository.FootprintDao;
import com.nornenix.ebook.app.ui.booklist.BookShelfFragment;
import com.nornenix.ebook.app.utils.DownloadCacheManager;
import com.nornenix.ebook.app.utils.StorageUtils;
import com.nornenix.ebook.app.widget.TipsDialog;
import com.nornenix.ebook.server.BookServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.loggedOut();
    }

    @Test
    public void feedbackRefusesEmptyContentThenSendsTheForm() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The server keeps every feedback it receives, possibly from earlier tests, so the test
        // counts the entries first and later waits for exactly one more.
        int before = server.stored("feedback").size();
        ((EditText) activity.findViewById(R.id.fb_linkstring)).setText("12345678");
        activity.findViewById(R.id.feed_back_bt).performClick();
        assertEquals("请填写您的反馈的内容", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.fb_content)).setText("希望增加夜间模式");
        activity.findViewById(R.id.feed_back_bt).performClick();
        AppTestSupport.waitUntil(() -> server.stored("feedback").size() == before + 1);
        // Confirming the dialog shown after a successful send is what finishes the activity
        // asserted next.
        AppTestSupport.confirmDialog();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowTheVersionOfferANewerOneAndClearTheBookCache() throws Exception {
        // A chapter file is created under the books directory up front so that the cache-clearing
        // step at the end has something to delete and can be checked by its absence.
        File chapter = new File(StorageUtils.getBooksDir(), "1/1/1.txt");
        chapter.getParentFile().mkdirs();
        assertTrue(chapter.createNewFile());
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.set_soft_version_txt)).getText().toString());

        activity.findViewById(R.id.set_checknew_layout).performClick();
        // With the installed version as it is, the check reports via toast that the app is current
        // and shows no dialog.
        AppTestSupport.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Dropping the installed versionCode to 0 makes the next check find a newer version, so
        // the same click now opens the update dialog instead of the toast.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
        activity.findViewById(R.id.set_checknew_layout).performClick();
        TipsDialog update = AppTestSupport.tipsDialog();
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.dialog_tips_title_txt)).getText().toString());
        Field dirs = AppDirs.class.getDeclaredField("instance"); // an earlier test's Robolectric context
        dirs.setAccessible(true);
        // The static field is nulled through reflection before the download starts, so the next
        // AppDirs.getInstance call rebuilds it.
        dirs.set(null, null);
        AppTestSupport.confirmDialog();
        // Confirming starts the APK download, tracked under id 1001 while it runs; once the
        // install intent appears, that id must no longer be downloading.
        assertTrue(DownloadNotifier.getInstance().isDownloading(1001));
        // A one-element array lets the lambda below store the started intent, since a lambda
        // cannot assign a local variable.
        Intent[] install = new Intent[1];
        AppTestSupport.waitUntil(() -> (install[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed to the installer through a content URI, not a file URI.
        assertEquals("content", install[0].getData().getScheme());
        assertTrue(new File(AppDirs.getInstance().getFileDir(), "ebook.apk").length() > 0);
        assertFalse(DownloadNotifier.getInstance().isDownloading(1001));

        // Clearing the disk cache asks for confirmation first and reports completion by toast,
        // after which the chapter file created above must be gone.
        activity.findViewById(R.id.clear_disk_cache_layout).performClick();
        AppTestSupport.confirmDialog();
        AppTestSupport.waitUntil(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(chapter.exists());
    }

    /**
     * Builds a minimal Book with only id and name set; author and category get empty beans so
     * screens that read them do not meet null.
     */
    private static Book book(String id, String name) {
        Book book = new Book();
        Book.NovelNameBean novel = new Book.NovelNameBean();
        novel.setId(id);
        novel.setName(name);
        book.setNovel(novel);
        book.setAuthor(new Book.AuthorNameBean());
        book.setCategory(new Book.CategoryNameBean());
        return book;
    }

    @Test
    public void footprintsListTheOpenedBooksNewestFirstAndClearAll() throws Exception {
        new FootprintDao().saveFootprint(book("1", "青云剑歌"));
        // The pause makes the second save strictly later than the first, which the newest-first
        // order checked below depends on.
        Thread.sleep(5);
        new FootprintDao().saveFootprint(book("2", "第二本"));
        MyFootprintActivity activity = Robolectric.buildActivity(MyFootprintActivity.class).setup().get();
        AppTestSupport.layout(activity);
        RecyclerView list = activity.findViewById(R.id.my_footprint_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 must be book "2", the one saved last.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("第二本", ((TextView) first.findViewById(R.id.item_simple_book_name_txt)).getText().toString());
        first.performClick();
        // Tapping a footprint opens the detail screen with the tapped Book as the "book" extra.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", ((Book) detail.getSerializableExtra("book")).getNovel().getId());

        // The toolbar item with this id clears all footprints after confirmation; afterwards the
        // list is looked up again and must be empty.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search_activity_toolbar_search_bt));
        AppTestSupport.confirmDialog();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.my_footprint_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void downloadsShowTheCacheTasksPauseThemAndDeleteThem() {
        DownloadBean task = new DownloadBean();
        task.setNovelId("1");
        task.setName("青云剑歌");
        // Max 10 and progress 4 make the row's progress text read "4/10" after the state label;
        // state 0 is the state that shows that label.
        task.setMax(10);
        task.setProgress(4);
        task.setState(0);
        task.save();
        // The manager is a singleton, so tasks left by earlier tests are cleared first; otherwise
        // row 0 might not be this task.
        DownloadCacheManager.getInstance().downloads.clear();
        DownloadCacheManager.getInstance().addDownload(task);
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        AppTestSupport.layout(activity);
        ListView list = activity.findViewById(R.id.download_manager_recycler_view);
        View row = list.getChildAt(0);
        assertEquals("缓存中  4/10", ((TextView) row.findViewById(R.id.item_download_manager_progress_txt)).getText().toString());
        row.findViewById(R.id.item_download_manager_state_bt).performClick();
        // The tap changes the state on the same DownloadBean object the test holds, from 0 to 1.
        assertEquals(1, task.getState());
        // A second layout makes the ListView rebind its row so the button shows the new state's
        // label.
        AppTestSupport.layout(activity);
        assertEquals("继续", ((Button) list.getChildAt(0).findViewById(R.id.item_download_manager_state_bt)).getText().toString());

        // The long-click listener is called directly for position 0, which opens the delete
        // confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppTestSupport.confirmDialog();
        assertEquals(0, list.getAdapter().getCount());
        // Deleting removes the task from the adapter and also its saved row in the database.
        assertEquals(0, DataSupport.findAll(DownloadBean.class).size());
    }

    @Test
    public void theCloudShelfListsTheSyncedBooksDownloadsThemAndRemovesThem() {
        // A local shelf entry at chapter position 4 is synced up to the server, then deleted
        // locally, so the chapter position seen after downloading it again from the cloud shelf
        // can only have come from the server.
        CollectBook local = new CollectBook();
        local.setCollectId("1");
        local.setName("青云剑歌");
        local.setChapterPosition(4);
        local.setSaveTime("1");
        local.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserSession.getInstance().login(main, "reader", "reader123");
        // Login is asynchronous; syncing before it completes would not upload the mark.
        AppTestSupport.waitUntil(() -> UserSession.getInstance().isLoggedIn());
        BookShelfFragment shelf = MainStartTest.fragment(main, BookShelfFragment.class);
        Toolbar toolbar = main.findViewById(R.id.fragment_shelf_toolbar);
        shelf.onMenuItemClick(toolbar.getMenu().findItem(R.id.book_shelf_action_sync));
        AppTestSupport.waitUntil(() -> server.stored("marks").size() == 1);
        // With the local copy gone, the cloud shelf's download must recreate the entry.
        DataSupport.deleteAll(CollectBook.class);

        MyCloudShelfActivity cloud = Robolectric.buildActivity(MyCloudShelfActivity.class).setup().get();
        ListView list = cloud.findViewById(R.id.my_cloud_shelf_list_view);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        AppTestSupport.layout(cloud);
        list.getChildAt(0).findViewById(R.id.item_book_shelf_download_book).performClick();
        // Position 4 survives the round trip through the server.
        assertEquals(4, DataSupport.where("collectId = ?", "1").findFirst(CollectBook.class).getChapterPosition());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppTestSupport.confirmDialog();
        // Removing from the cloud shelf after confirmation deletes the server's only mark.
        AppTestSupport.waitUntil(() -> server.stored("marks").size() == 0);
        // Ends the session this test opened.
        UserSession.getInstance().logout();
    }

    @Test
    public void aReportIsSentThroughTheFeedbackRequest() {
        // The report screen takes the book it refers to as the "book" extra.
        Intent intent = new Intent().putExtra("book", book("1", "青云剑歌"));
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        int before = server.stored("feedback").size();
        ((EditText) activity.findViewById(R.id.report_content_et)).setText("第3章内容错乱");
        activity.findViewById(R.id.report_submit_bt).performClick();
        AppTestSupport.waitUntil(activity::isFinishing);
        // Index before is the entry this report added, since the list only grows; the report text
        // must be part of its content field.
        assertTrue(server.stored("feedback").get(before).getAsJsonObject().get("content").getAsString().contains("第3章内容错乱"));
    }
}
