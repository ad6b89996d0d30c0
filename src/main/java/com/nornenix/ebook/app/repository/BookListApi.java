/*
 * Sends book-list requests over HTTP. Each method builds a request through HttpFactory and hands
 * the response to the caller's listener, so results arrive through that listener rather than as a
 * return value.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.Map;

/**
 * 书单网络接口
 */
public class BookListApi {

    public void loadBookLists(Context context, Map<String, String> params, ResponseListener listener) {
        // The same params map is passed to buildPathUrl to build the URL and is also attached as
        // request parameters.
        String url = ApiUrls.buildPathUrl(ApiUrls.getBooklistListUrl(), params);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).params(params).url(url).execute(listener);
    }

    /**
     * Builds the URL the same way as loadBookLists, but this request needs login.
     */
    public void loadBookListDetail(Context context, Map<String, String> params, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getBooklistDetailUrl(), params);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).needLogin(true).params(params).url(url).execute(listener);
    }

    /**
     * Unlike the two loaders, the caller supplies the whole URL; the request is a POST marked as
     * needing login.
     */
    public void postBookListAction(Context context, String url, Map<String, String> params, ResponseListener listener) {
        HttpFactory.create(context, HttpFactory.HttpMethod.post).needLogin(true).params(params).url(url).execute(listener);

    }

}
