/*
 * Collects url, tag, headers and params through chained calls and sends the request asynchronously
 * on the shared client. Subclasses only supply request(), the method and body; execute then adds
 * tag and headers, builds the call and enqueues it. Results flow back through a ResponseCallback:
 * parsing runs on OkHttp's worker thread, while onStart, onResponse and onError are posted to the
 * main looper, so callers can update views directly.
 */
package com.nornenix.ebook.app.net.builder;

import android.os.Handler;
import android.os.Looper;

import com.nornenix.ebook.app.net.HttpClientHolder;
import com.nornenix.ebook.app.net.response.ResponseCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求构建的公共部分：url、tag、头和参数；build()后execute()异步执行，回调在主线程
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {
    protected String url;
    protected Object tag;
    /**
     * Both maps keep insertion order; putting a key again replaces its earlier value, so each
     * header and param name is sent once from here.
     */
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    /**
     * The self-type T lets each setter return the subclass, so chains like
     * get().url(u).addParams(k, v) keep the subclass type; the unchecked cast holds because each
     * subclass names itself as T.
     */
    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String value) {
        headers.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String value) {
        params.put(key, value);
        return (T) this;
    }

    /**
     * build() changes nothing and returns this; the request is assembled only inside execute.
     */
    @SuppressWarnings("unchecked")
    public T build() {
        return (T) this;
    }

    /*参数拼到url的查询串中*/
    protected HttpUrl urlWithParams() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    protected abstract Request.Builder request();

    public <R> void execute(final ResponseCallback<R> callback) {
        // Every callback below is posted through this main-looper Handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The id handed to every callback is always 0 here.
        final int id = 0;
        Call call;
        final Request request;
        try {
            // Building sits inside try so any exception from request(), the url or a header is
            // reported as onError with a null Call instead of escaping execute.
            Request.Builder builder = request().tag(tag);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            request = builder.build();
            call = HttpClientHolder.getInstance().getClient().newCall(request);
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, id);
                }
            });
            return;
        }
        // onStart is posted before the call is enqueued, so on the main looper it runs before
        // onResponse or onError, which are posted later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(request, id);
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, id);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so it reaches onError by the same
                    // path as a network failure; a 404 ends its message with 404.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // Parsing runs on OkHttp's background thread, so parseNetworkResponse may read
                    // the body but must not touch views.
                    final R result = callback.parseNetworkResponse(response, id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (final Exception e) {
                    // Exceptions that are not IOExceptions are wrapped, so onError gets an
                    // IOException whose cause is the original.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                } finally {
                    // The response closes after parsing in every case, so a result must not rely
                    // on reading the body later.
                    response.close();
                }
            }
        });
    }
}
