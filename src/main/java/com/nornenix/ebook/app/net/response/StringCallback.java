/*
 * Reads the whole body as text while the response is still open, before execute closes it.
 */
package com.nornenix.ebook.app.net.response;

import okhttp3.Response;

/**
 * 以字符串返回响应体
 */
public abstract class StringCallback extends ResponseCallback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
