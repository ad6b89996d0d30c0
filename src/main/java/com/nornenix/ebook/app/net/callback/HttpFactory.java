/*
 * Static entry point for the network layer. init configures the shared OkHttp client, and the
 * factory methods hand out new HttpRequest and FileDownloader objects bound to a context.
 */
package com.nornenix.ebook.app.net.callback;

import android.app.Application;
import android.content.Context;

import com.nornenix.ebook.app.net.HttpClientHolder;
import com.nornenix.ebook.app.net.client.CookieJarImpl;
import com.nornenix.ebook.app.net.client.interceptor.PersistentCookieStore;
import com.nornenix.ebook.app.net.https.HttpsHelper;
import com.nornenix.ebook.app.net.https.HttpsHelper.SslConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求工厂类
 */
public class HttpFactory {
    public static HttpRequest createRequest(Context context, HttpMethod method) {
        return new HttpRequest(context, method);
    }

    public static FileDownloader createDownloader(Context context) {
        return new FileDownloader(context);
    }

    /**
     * create, custom and request are aliases of createRequest; downloader and with are aliases of
     * createDownloader.
     */
    public static HttpRequest create(Context context, HttpMethod method) {
        return createRequest(context, method);
    }

    public static HttpRequest custom(Context context, HttpMethod method) {
        return createRequest(context, method);
    }

    public static HttpRequest request(Context context, HttpMethod method) {
        return createRequest(context, method);
    }

    public static FileDownloader downloader(Context context) {
        return createDownloader(context);
    }

    public static FileDownloader with(Context context) {
        return createDownloader(context);
    }

    /**
     * Builds one client with a cookie jar persisted through PersistentCookieStore, the SSL
     * settings from HttpsHelper, and 10-second connect and read timeouts. It then hands that
     * client to HttpClientHolder.initClient.
     */
    public static void init(Application app) {
        //Initialize OkHttpClient.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(app));
        builder.cookieJar(cookieJar);
        SslConfig config = HttpsHelper.getSslConfig(null, null, null);
        builder.sslSocketFactory(config.sslSocketFactory, config.trustManager);//Add https ssl config.
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        HttpClientHolder.initClient(builder.build());
    }


    /**
     * HttpRequest.execute maps each value to a sender. post is its fallback branch, so any value
     * not matched earlier sends a form POST.
     */
    public enum HttpMethod {
        get,
        post,
        postString,
        put,
        delete
    }
}
