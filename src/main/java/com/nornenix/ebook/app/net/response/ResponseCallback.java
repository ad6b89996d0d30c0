/*
 * Base for request results driven by RequestBuilder.execute; of the shown callbacks only
 * FileCallback calls onProgress.
 */
package com.nornenix.ebook.app.net.response;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse在后台线程，其余在主线程
 */
public abstract class ResponseCallback<T> {
    public void onStart(Request request, int id) {
    }

    public void onProgress(long total, long current, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * call is null when the request could not be built; id is always 0 from execute.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
