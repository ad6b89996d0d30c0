/*
 * Requests the home page data with one GET to the index URL, without parameters or login, and
 * hands the response to the listener.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

/**
 * 首页网络接口
 */
public class HomeApi {

    public void loadHome(Context context, ResponseListener listener) {
        HttpFactory.create(context, HttpFactory.HttpMethod.get).url(ApiUrls.getIndexUrl()).execute(listener);
    }

}
