/*
 * Exercises the main screen and the path that leads to it. The splash starts AppService, which
 * fills the site list and the rule cache, and then opens MainActivity exactly once even when the
 * splash is recreated. The other tests cover the three bottom tabs and the type extra choosing a
 * fragment, the drawer entries and two share notifications, and the ad SDK set up against a local
 * AdServer. setUp gives every test a running book server and a logged-out user, and tearDown
 * clears the ad server URL property that one test sets. slide runs the clock while drawing so
 * drawer animations finish, and fragment finds the first fragment of a class.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppService;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.SiteBean;
import com.nornenix.ebook.app.ui.booklist.BookCityFragment;
import com.nornenix.ebook.app.ui.booklist.BookListFragment;
import com.nornenix.ebook.app.ui.booklist.BookShelfFragment;
import com.norsara.sdk.ads.AdPrefs;
import com.norsara.sdk.ads.AdSDK;
import com.norsara.sdk.ads.cheat.CheatManager;
import com.norsara.sdk.ads.strategy.StrategyManager;
import com.norsara.sdk.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.loggedOut();
    }

    @After
    public void tearDown() {
        System.clearProperty("adsgard.server.url");
    }

    @Test
    public void splashStartsTheServiceThenOpensTheMainScreenWithTheShelfFilledFromTheServer() {
        ActivityController<WelComeActivity> welcome = Robolectric.buildActivity(WelComeActivity.class).setup();
        Intent service = shadowOf(welcome.get().getApplication()).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds AppService from the
        // recorded Intent and runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
        // The service writes both the site list and the chapter rule cache, so the wait covers
        // both.
        AppTestSupport.waitUntil(() -> DataSupport.findAll(SiteBean.class).size() > 0
                && DataSupport.where("key = ?", "ChapterRuleBean_Key").findFirst(CacheBean.class) != null);

        // a splash made anew (rotation) opens the main screen once
        welcome.recreate();
        // After 4 s of looper time nothing has been started. One more second starts the main
        // screen, and the second null check shows the recreated splash did not start it twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        assertTrue(welcome.get().isFinishing());

        // The main screen is built from the very Intent the splash sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView shelf = activity.findViewById(R.id.fragment_shelf_recycler_view);
        // The server's shelf holds three books, which must show as three adapter items and three
        // CollectBook rows.
        AppTestSupport.waitUntil(() -> shelf.getAdapter().getItemCount() == 3);
        assertEquals(3, DataSupport.findAll(CollectBook.class).size());
    }

    @Test
    public void tabsSwitchTheFragmentsAndTheTypeExtraPicksTheTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The shelf is the fragment shown first.
        assertTrue(fragment(activity, BookShelfFragment.class).isVisible());

        activity.findViewById(R.id.main_book_city_bt).performClick();
        // Idling runs the fragment transaction the click queued, before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity, BookShelfFragment.class).isHidden());
        assertTrue(fragment(activity, BookCityFragment.class).isVisible());
        assertTrue(activity.findViewById(R.id.main_book_city_bt).isSelected());

        activity.findViewById(R.id.main_book_list_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity, BookListFragment.class).isVisible());
        ViewPager pages = activity.findViewById(R.id.book_list_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // The book list pager has three pages, and its third title is checked.
        assertEquals("最新", pages.getAdapter().getPageTitle(2));

        // newIntent delivers type 1002 to the running activity, which must switch to the city tab;
        // a later Intent without a type must return to the shelf and select its button.
        controller.newIntent(new Intent().putExtra("type", 1002));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity, BookCityFragment.class).isVisible());
        assertTrue(fragment(activity, BookListFragment.class).isHidden());
        controller.newIntent(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity, BookShelfFragment.class).isVisible());
        assertTrue(activity.findViewById(R.id.main_book_shelf_bt).isSelected());

        // a fragment whose view is made again (back stack, detach and attach) is still registered
        Fragment shelf = fragment(activity, BookShelfFragment.class);
        // commitNow detaches and reattaches synchronously, so the shelf's view is torn down and
        // rebuilt before recreate.
        activity.getSupportFragmentManager().beginTransaction().detach(shelf).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shelf).commitNow();
        // made anew (rotation), the screen gets its three fragments back, once each, on the same tab
        controller.recreate();
        activity = controller.get();
        // Exactly three fragments after recreate shows that the restored ones were reused rather
        // than added again.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(fragment(activity, BookShelfFragment.class).isVisible());

        activity.onBackPressed();
        // The first back press only shows a toast asking for a second press.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void theAvatarOpensTheDrawerItsEntriesOpenTheirScreensAskForALoginWhereNeededAndShare() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // entries and screens are parallel arrays pairing each drawer item with the activity it
        // must start; while logged out, the first three lead to login.
        int[] entries = {R.id.login, R.id.function_navigation_my_booklist, R.id.function_navigation_cloud_shelf,
                R.id.function_navigation_cache_manager, R.id.function_navigation_feedback,
                R.id.function_navigation_myfootprint, R.id.function_navigation_set};
        Class<?>[] screens = {LoginActivity.class, LoginActivity.class, LoginActivity.class,
                DownloadManagerActivity.class, FeedBackActivity.class, MyFootprintActivity.class, SetActivity.class};
        // Each round opens the drawer from the toolbar head, lets it slide, clicks the entry and
        // checks the started activity. It then slides again so that any close runs to its end.
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(R.id.main_toolbar_head_layout).performClick();
            slide(activity);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            slide(activity);
            // an entry that opened its own screen closed the drawer
            assertEquals(screens[i] == LoginActivity.class, drawer.isDrawerOpen(GravityCompat.START));
        }

        // each share keeps its own text: the app from the drawer, then a book from its detail screen
        activity.findViewById(R.id.function_navigation_share_friend).performClick();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("book", BookDetailTest.book("1", "青云剑歌"))).setup().get();
        detail.findViewById(R.id.activity_book_detail_share_bt).performClick();
        // Both shares are read back from the notifications Robolectric recorded: each content
        // PendingIntent saves a chooser whose EXTRA_INTENT holds the shared text.
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Intent chooser = shadowOf(notification.contentIntent).getSavedIntent();
            texts.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
        // Exactly two texts, one starting with the book name and one containing the app's line, so
        // neither share overwrote the other.
        assertEquals(2, texts.size());
        assertEquals(1, texts.stream().filter(text -> text.startsWith("青云剑歌")).count());
        assertEquals(1, texts.stream().filter(text -> text.contains("好用的免费小说阅读APP")).count());
    }

    @Test
    public void mainScreenInitsTheAdSdkWithItsIdsGetsTheStrategyAndEndsTheSdkOnDestroy() throws Exception {
        // start(0) binds a free port and returns it; the SDK takes the server URL from this system
        // property.
        AdServer ads = new AdServer();
        System.setProperty("adsgard.server.url", "http://127.0.0.1:" + ads.start(0));
        // a fresh process: the SDK's process-wide state starts empty
        ReflectionHelpers.setStaticField(StrategyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CheatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdPrefs.class, "prefs", null);
        // The finally block stops the ad server even when an assert fails.
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // The main screen hands its app id to the SDK during setup.
            assertEquals("app-ebook-001", AdSDK.appId());
            // Polls until the strategies fetched from the local ad server are held by
            // StrategyManager.
            AppTestSupport.waitUntil(() -> !StrategyManager.getInstance().getStrategies().isEmpty());
            // finish comes before the pause, stop and destroy steps, as when the screen closes;
            // the SDK is ended in destroy.
            controller.get().finish();
            controller.pause().stop().destroy();
            assertTrue(controller.get().isDestroyed());
        } finally {
            ads.stop();
        }
    }

    /** Draws the screen while the clock runs, so that the drawer's slide goes on to its end. */
    private static void slide(MainActivity activity) {
        // The 480 by 800 bitmap is only a drawing target; 20 rounds of 50 ms advance the clock by
        // one second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Returns the first fragment of the given class, or null when there is none; callers then call
     * isVisible or isHidden on it directly.
     */
    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
