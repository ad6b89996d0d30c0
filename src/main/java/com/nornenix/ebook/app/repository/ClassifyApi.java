/*
 * Fetches the category list and the novel list for a category through HttpFactory GET requests,
 * with each result delivered to the given ResponseListener.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.Map;

/**
 * 更多书籍网络接口
 */
public class ClassifyApi {

    /**
     * Builds the category URL with no parameters and fetches it with GET.
     */
    public void loadCategories(Context context, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getCategoryUrl(), null);
        // params is never called here, so the request carries only the built URL.
        HttpFactory.create(context, HttpFactory.HttpMethod.get).url(url).execute(listener);
    }

    /**
     * The same map builds the URL path and is also sent as request parameters.
     */
    public void loadNovelList(Context context, Map<String, String> param, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getNovelListUrl(), param);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).params(param).url(url).execute(listener);
    }

}
