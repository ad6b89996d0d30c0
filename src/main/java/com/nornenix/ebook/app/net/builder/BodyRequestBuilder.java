/*
 * Builds a request with whatever method name it is given, sending params in the query string and
 * requestBody as UTF-8 text.
 */
package com.nornenix.ebook.app.net.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * PUT/DELETE请求：参数放在查询串中，请求体是文本
 */
public class BodyRequestBuilder extends RequestBuilder<BodyRequestBuilder> {
    private final String method;
    private String requestBody;

    public BodyRequestBuilder(String method) {
        this.method = method;
    }

    public BodyRequestBuilder requestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected Request.Builder request() {
        // A null requestBody becomes an empty body, since OkHttp's method() rejects PUT without a
        // body.
        RequestBody body = RequestBody.create(MediaType.get("text/plain;charset=utf-8"), requestBody == null ? "" : requestBody);
        return new Request.Builder().url(urlWithParams()).method(method, body);
    }
}
