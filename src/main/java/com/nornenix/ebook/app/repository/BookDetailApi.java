/*
 * Sends GET requests for book detail data through HttpFactory and hands each response to the
 * caller's ResponseListener.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.Map;

/**
 * 书籍详情网络接口
 */
public class BookDetailApi {

    /**
     * Each of the three loaders here builds the path URL from params and also sends params with
     * the GET.
     */
    public void loadNovelInfo(Context context, Map<String, String> params, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getNovelInfoUrl(), params);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).params(params).url(url).execute(listener);
    }

    public void loadAuthorBooks(Context context, Map<String, String> params, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getAuthorUrl(), params);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).params(params).url(url).execute(listener);
    }

    public void loadRandomHot(Context context, Map<String, String> params, ResponseListener listener) {
        String url = ApiUrls.buildPathUrl(ApiUrls.getRandHotUrl(), params);
        HttpFactory.create(context, HttpFactory.HttpMethod.get).params(params).url(url).execute(listener);
    }

    /**
     * Unlike the other loaders, this request needs login. Params are sent only as request
     * parameters and are not built into the path.
     */
    public void addVote(Context context, Map<String, String> params, ResponseListener listener) {
        // needLogin(true) is set on the builder before execute, so HttpFactory applies its login
        // handling to the vote request.
        HttpFactory.create(context, HttpFactory.HttpMethod.get).needLogin(true).params(params).url(ApiUrls.getVoteAddUrl()).execute(listener);
    }

}
