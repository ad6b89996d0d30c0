/*
 * Builds a POST whose body is the content string sent as UTF-8 JSON; null content posts an empty
 * body.
 */
package com.nornenix.ebook.app.net.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST json请求
 */
public class JsonRequestBuilder extends RequestBuilder<JsonRequestBuilder> {
    private String content;

    public JsonRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected Request.Builder request() {
        RequestBody body = RequestBody.create(MediaType.get("application/json;charset=utf-8"), content == null ? "" : content);
        // Request.Builder.url throws on a malformed url; execute catches that and reports onError.
        return new Request.Builder().url(url).post(body);
    }
}
