/*
 * Keeps the one OkHttpClient shared by every request and hands out a fresh builder per HTTP
 * method. Builders hold no client; RequestBuilder.execute fetches it through getInstance when a
 * request is sent, so initClient must run before the first execute for a configured client to be
 * used. If getInstance runs first, a default client is made and used until initClient replaces it.
 */
package com.nornenix.ebook.app.net;

import com.nornenix.ebook.app.net.builder.BodyRequestBuilder;
import com.nornenix.ebook.app.net.builder.GetRequestBuilder;
import com.nornenix.ebook.app.net.builder.PostFormRequestBuilder;
import com.nornenix.ebook.app.net.builder.JsonRequestBuilder;

import okhttp3.OkHttpClient;

/**
 * 持有OkHttpClient，并创建各种请求
 */
public class HttpClientHolder {
    /**
     * volatile so the double-checked read in getInstance sees a fully built holder published by
     * another thread.
     */
    private static volatile HttpClientHolder instance;

    private final OkHttpClient client;

    private HttpClientHolder(OkHttpClient client) {
        // A null client falls back to a default OkHttpClient, so getClient never returns null.
        this.client = client == null ? new OkHttpClient() : client;
    }

    public static HttpClientHolder initClient(OkHttpClient client) {
        synchronized (HttpClientHolder.class) {
            // Each call replaces the holder; calls already created keep the client they were made
            // on.
            instance = new HttpClientHolder(client);
        }
        return instance;
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder(null);
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /*GET，参数放在url中*/
    public static GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    /*POST表单*/
    public static PostFormRequestBuilder post() {
        return new PostFormRequestBuilder();
    }

    /*POST json*/
    public static JsonRequestBuilder postString() {
        return new JsonRequestBuilder();
    }

    public static BodyRequestBuilder put() {
        return new BodyRequestBuilder("PUT");
    }

    public static BodyRequestBuilder delete() {
        // DELETE uses the same builder as PUT, so it carries a text/plain body, empty when none is
        // set.
        return new BodyRequestBuilder("DELETE");
    }
}
