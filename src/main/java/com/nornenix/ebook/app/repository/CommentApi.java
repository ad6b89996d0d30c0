/*
 * Loads book comments and adds a new comment topic with GET requests through HttpFactory; the two
 * differ only in URL and the login flag.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.Map;

/**
 * 评论网络接口
 */
public class CommentApi {

    /**
     * Plain GET with params. No path is built from them.
     */
    public void loadComments(Context context, Map<String, String> params, ResponseListener listener) {
        HttpFactory.create(context, HttpFactory.HttpMethod.get).params(params).url(ApiUrls.getCommentListUrl()).execute(listener);
    }

    /**
     * Same as loadComments, but the request needs login.
     */
    public void addCommentTopic(Context context, Map<String, String> params, ResponseListener listener) {
        // The new topic is sent by GET, with its content in params like any query value.
        HttpFactory.create(context, HttpFactory.HttpMethod.get).needLogin(true).params(params).url(ApiUrls.getCommentAddTopicUrl()).execute(listener);
    }

}
