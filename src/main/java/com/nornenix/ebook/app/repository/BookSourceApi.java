/*
 * Requests the list of sites that carry the same chapter with one GET request built by
 * HttpFactory, passing the response to the caller's listener.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.Map;

/**
 * 同一章节在各站的来源
 */
public class BookSourceApi {

    /**
     * Params are sent only as request parameters, and the URL is used as is.
     */
    public void loadSameChapters(Context context, Map<String, String> params, ResponseListener listener) {
        HttpFactory.create(context, HttpFactory.HttpMethod.get).params(params).url(ApiUrls.getSameChapterUrl()).execute(listener);
    }

}
