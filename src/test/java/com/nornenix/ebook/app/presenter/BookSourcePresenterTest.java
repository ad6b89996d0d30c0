package com.nornenix.ebook.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.bean.BookSource;
import com.nornenix.ebook.app.bean.SiteBean;
import com.nornenix.ebook.app.mvp.view.BookSourceView;
import com.nornenix.ebook.server.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A chapter's sources reach the change-source view with the site names of the stored site table. */
@RunWith(RobolectricTestRunner.class)
public class BookSourcePresenterTest {
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        System.setProperty("ebook.api.base", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ebook.api.base");
    }

    @Test
    public void theSourcesArriveNamedWithTheCurrentSiteApart() throws Exception {
        final List<Object> shown = new ArrayList<>();
        BookSourceView view = new BookSourceView() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void showSources(BookSource current, List<BookSource> sources) {
                shown.add(current);
                shown.add(sources);
            }
        };
        // the site table is empty, so the sites are fetched and stored first
        new BookSourcePresenter(view).fetchSources("2", "1", "2");
        AppTestSupport.waitUntil(() -> !shown.isEmpty());

        BookSource current = (BookSource) shown.get(0);
        assertEquals("2", current.getSiteid());
        assertEquals("墨香阁", current.getSiteName());
        List<String> others = new ArrayList<>();
        for (BookSource source : (List<BookSource>) shown.get(1)) {
            others.add(source.getSiteName());
        }
        others.sort(null);
        assertEquals("[远山文库, 青竹书屋]", others.toString());
        SiteBean site = DataSupport.where("siteId = ?", "1").findFirst(SiteBean.class);
        assertNotNull(site);
        assertEquals("青竹书屋，原创首发", site.getDesc());
    }
}
