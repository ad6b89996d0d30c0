/*
 * Loads a user's book lists with one GET request through HttpFactory, passing the response to the
 * caller's listener.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.Map;

/**
 * 用户书单，网络请求
 */
public class UserBookListApi {

    /**
     * Uses the same base URL as BookListApi.loadBookLists. Params go into both the path and the
     * request.
     */
    public void loadUserBookLists(Context context,Map<String, String> params, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getBooklistListUrl(), params);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).url(url).params(params).execute(listener);
    }

}
