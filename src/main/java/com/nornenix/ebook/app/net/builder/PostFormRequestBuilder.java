/*
 * Builds a POST whose params go into a url-encoded form body instead of the query string.
 */
package com.nornenix.ebook.app.net.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST表单请求，参数放在表单中
 */
public class PostFormRequestBuilder extends RequestBuilder<PostFormRequestBuilder> {
    @Override
    protected Request.Builder request() {
        FormBody.Builder form = new FormBody.Builder();
        // Form fields follow params' insertion order, since params is a LinkedHashMap; a repeated
        // key was already overwritten there.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url).post(form.build());
    }
}
