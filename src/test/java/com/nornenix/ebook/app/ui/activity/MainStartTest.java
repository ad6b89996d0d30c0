package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppService;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.SiteBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void splashStartsTheServiceThenOpensTheMainScreenWithTheShelfFilledFromTheServer() {
        ActivityController<WelComeActivity> welcome = Robolectric.buildActivity(WelComeActivity.class).setup();
        Intent service = shadowOf(welcome.get().getApplication()).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
        AppTestSupport.waitUntil(() -> DataSupport.findAll(SiteBean.class).size() > 0
                && DataSupport.where("key = ?", "ChapterRuleBean_Key").findFirst(CacheBean.class) != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView shelf = activity.findViewById(R.id.fragment_shelf_recycler_view);
        AppTestSupport.waitUntil(() -> shelf.getAdapter().getItemCount() == 3);
        assertEquals(3, DataSupport.findAll(CollectBook.class).size());
    }
}
