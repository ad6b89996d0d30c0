/*
 * Each test starts its own book server and points the app at it. The test asks BookSourceApi for
 * the sources of novel 1, chapter 2, then fetches each source's page and cuts the text out with
 * ChapterLoader. Every result must match the same three lines. The last part serves a GBK page
 * from a local HttpServer.
 */
package com.nornenix.ebook.app.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.bean.BookSource;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.book.ChapterLoader;
import com.nornenix.ebook.server.BookServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One chapter on every site of the book server replacement, as the change-source job finds it (same.html
 * through BookSourceApi) and the reader fetches and cuts it out (ChapterLoader with each site's rule):
 * a UTF-8 page, a GBK page, and a page read through the site's chapter API whose charset is in a meta tag;
 * and a page of a site without a rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterSourcesTest {
    /**
     * A server per test, separate from the shared one in AppTestSupport, stopped in tearDown.
     */
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        System.setProperty("ebook.api.base", server.getBaseUrl());
        // Removes any stored chapter-rule cache entry, so rules come from this server and not from
        // an earlier run.
        DataSupport.deleteAll(CacheBean.class, "key = ?", "ChapterRuleBean_Key");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so later tests do not reach a server that is already stopped;
        // AppTestSupport.startServer sets it again.
        System.clearProperty("ebook.api.base");
    }

    @Test
    public void everySiteGivesTheSameChapterText() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("novelid", "1");
        params.put("chapterid", "2");
        final JSONObject[] answer = new JSONObject[1];
        new BookSourceApi().loadSameChapters(RuntimeEnvironment.getApplication(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                answer[0] = jsonObject;
            }

            @Override
            public void onFailure(String error) {
                throw new AssertionError(error);
            }
        });
        AppTestSupport.waitUntil(() -> answer[0] != null);
        List<BookSource> sources = GsonDataHelper.formListToBookSource(answer[0]);
        // One source per site of the server replacement.
        assertEquals(3, sources.size());
        // The expected lines keep their eight leading spaces, and the loaded text must join them
        // with CRLF exactly.
        String[] lines = {"        山下小镇的茶肆里坐满了赶路的客人，人人都在谈论城外出现的黑衣刀客。",
                "        陆青云要了一碗粗茶，刚喝一口，就听见门外传来急促的马蹄声。",
                "        一个满身是血的镖师撞开了门，嘶声喊道：谁能护送这趟镖，酬金百两。"};
        for (BookSource source : sources) {
            assertEquals("2", source.getOid());
            // Fetches the raw page first, then loadChapter cuts the chapter out with the site's
            // rule.
            String page = ChapterLoader.getChapterContent(source.getUrl(), source.getSiteid());
            String text = ChapterLoader.loadChapter(source.getSiteid(), "1", page, source.getOid(), source.getUrl());
            // The message names the site and shows the text it produced, so a failing site can be
            // told apart.
            assertArrayEquals("site " + source.getSiteid() + ": " + text, lines, text.split("\r\n"));
        }

        // A site without a rule whose page gives its charset only in a meta tag.
        byte[] page = ("<html><head><meta charset=\"GBK\" /></head><body>" + String.join("<br/>", lines) + "</body></html>").getBytes("GBK");
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // The length passed is the byte count of the GBK-encoded page, not its character
            // count.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/2.html";
            // Site id "9" has no rule here, so this takes the rule-less path.
            String text = ChapterLoader.loadChapter("9", "1", ChapterLoader.getChapterContent(url, "9"), "2", url);
            assertArrayEquals(text, lines, text.split("\r\n"));
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            site.stop(0);
        }
    }
}
