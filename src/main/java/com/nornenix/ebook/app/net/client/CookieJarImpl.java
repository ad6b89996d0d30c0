/*
 * OkHttp calls saveFromResponse after each response and loadForRequest before each request; both
 * pass straight to the PersistentCookieStore, which keys cookies by host.
 */
package com.nornenix.ebook.app.net.client;

import com.nornenix.ebook.app.net.client.interceptor.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttpClient的CookieJar：cookie交给PersistentCookieStore保存，登录状态因此随请求发送
 */
public class CookieJarImpl implements CookieJar {
    private final PersistentCookieStore cookieStore;

    public CookieJarImpl(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Returns only unexpired cookies that match the url; an empty list sends no Cookie header.
        return cookieStore.get(url);
    }
}
