package com.nornenix.ebook.app.net.callback;

import android.app.Application;
import android.content.Context;

import b.w;

import com.nornenix.ebook.app.net.HttpClientHolder;
import com.nornenix.ebook.app.net.client.OkHttpClientFactory;
import com.nornenix.ebook.app.net.client.interceptor.AppContextInterceptor;
import com.nornenix.ebook.app.net.https.HttpsHelper;
import com.nornenix.ebook.app.net.https.HttpsHelper.SslConfig;

import java.util.concurrent.TimeUnit;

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

    public static void init(Application app) {
        //Initialize OkHttpClient.
        w.a_2 builder = new w.a_2();
        OkHttpClientFactory clientFactory = new OkHttpClientFactory(new AppContextInterceptor(app));
        builder.a(clientFactory);
        SslConfig config = HttpsHelper.getSslConfig(null, null, null);
        builder.a(config.sslSocketFactory);//Add https ssl config.
        builder.a(10000L, TimeUnit.MILLISECONDS);
        builder.b(10000L, TimeUnit.MILLISECONDS);
        HttpClientHolder.initClient(builder.a());
    }


    public enum HttpMethod {
        get,
        post,
        postString,
        put,
        delete
    }
}
