/*
 * Checks ApiUrls.buildPathUrl under both values of the static pathStyleUrls flag.
 */
package com.nornenix.ebook.app.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class ApiUrlsTest {

    @After
    public void reset() {
        // The flag is static, so it is reset after each test to keep path style from leaking into
        // other tests.
        ApiUrls.pathStyleUrls = false;
    }

    @Test
    public void pathStyleFoldsTheQueryIntoThePath() {
        ApiUrls.pathStyleUrls = true;
        // LinkedHashMap fixes the order of the pairs, and that order decides the path suffix.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("id", "7");
        query.put("page", "2");
        // Path style drops ".html", appends each pair as key_value joined by "_", adds ".html"
        // back and empties the query map.
        assertEquals("http://h/api/novel/info/id_7_page_2.html", ApiUrls.buildPathUrl("http://h/api/novel/info.html", query));
        assertTrue(query.isEmpty());
    }

    @Test
    public void plainStyleKeepsTheUrlAndTheQuery() {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("id", "7");
        // Plain style leaves both the URL and the map untouched.
        assertEquals("http://h/api/novel/info.html", ApiUrls.buildPathUrl("http://h/api/novel/info.html", query));
        assertEquals(1, query.size());
    }
}
