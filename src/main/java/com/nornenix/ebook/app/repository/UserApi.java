/*
 * Sends user-related POST requests and passes each response to the caller's listener. loadMarkList
 * takes the logged-in user's id from UserSession.
 */
package com.nornenix.ebook.app.repository;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户网络接口
 */
public class UserApi {

    /**
     * 用户请求接口
     */
    public void postUserRequest(Context context, String url, Map<String, String> params, ResponseListener listener) {
        // No login flag is set here, unlike loadMarkList. The caller picks the URL.
        HttpFactory.create(context, HttpFactory.HttpMethod.post).params(params).url(url).execute(listener);

    }


    /**
     * 获取用户书签同步数据
     */
    public void loadMarkList(Context context, ResponseListener listener) {
        Map<String, String> param = new HashMap<>();
        // Needs a user in UserSession: if getUser returns null, this line throws before any
        // request is sent.
        param.put("userid", UserSession.getInstance().getUser().getUserid());
        HttpFactory.create(context, HttpFactory.HttpMethod.post).needLogin(true).params(param).url(ApiUrls.getMarkListUrl()).execute(listener);
    }


}
