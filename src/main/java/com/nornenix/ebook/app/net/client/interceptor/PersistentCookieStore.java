/*
 * Keeps cookies in memory by host and name, and mirrors each host's persistent cookies into
 * SharedPreferences as newline-separated cookie strings. The constructor reloads those strings,
 * add merges new cookies and rewrites the host's entry, and get filters by expiry and url match.
 */
package com.nornenix.ebook.app.net.client.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 按主机保存cookie，并持久化到SharedPreferences
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;
    /**
     * Host to (cookie name to cookie); a cookie with the same name replaces the old one whatever
     * its path or domain.
     */
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_prefs", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            HttpUrl url = HttpUrl.parse("http://" + entry.getKey() + "/");
            if (url == null) continue;
            for (String line : String.valueOf(entry.getValue()).split("\n")) {
                Cookie cookie = Cookie.parse(url, line);
                // Lines that do not parse as a cookie are dropped.
                if (cookie != null) hostCookies(entry.getKey()).put(cookie.name(), cookie);
            }
        }
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new LinkedHashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    /**
     * synchronized together with get, since both read and change the shared map.
     */
    public synchronized void add(HttpUrl url, List<Cookie> newCookies) {
        Map<String, Cookie> map = hostCookies(url.host());
        for (Cookie cookie : newCookies) {
            map.put(cookie.name(), cookie);
        }
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : map.values()) {
            // Session cookies stay in memory only, so they are gone once the process restarts.
            if (cookie.persistent()) sb.append(cookie).append('\n');
        }
        // The host's whole entry is rewritten each time; apply() writes asynchronously.
        prefs.edit().putString(url.host(), sb.toString()).apply();
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> map = hostCookies(url.host());
        long now = System.currentTimeMillis();
        // Iterates over a copy so expired cookies can be removed from map inside the loop; a
        // cookie with expiresAt 1000 read at now 2000 is removed and not returned.
        for (Cookie cookie : new ArrayList<>(map.values())) {
            if (cookie.expiresAt() < now) {
                map.remove(cookie.name());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
