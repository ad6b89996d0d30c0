/*
 * Builds a plain GET whose params are appended to the url's query string by urlWithParams.
 */
package com.nornenix.ebook.app.net.builder;

import okhttp3.Request;

/**
 * GET请求，参数放在查询串中（文件下载也用它）
 */
public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {
    @Override
    protected Request.Builder request() {
        return new Request.Builder().url(urlWithParams()).get();
    }
}
