package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.Map;

/**
 * 一样的推荐书单
 */
public class BookListApi {

    /**
     * Params are sent only as request parameters, and the URL is used as is.
     */
    public void loadBookList(Context context, Map<String, String> params, ResponseListener listener) {
        HttpFactory.create(context, HttpFactory.HttpMethod.get).params(params).url(ApiUrls.getSameChapterUrl()).execute(listener);
    }

}
