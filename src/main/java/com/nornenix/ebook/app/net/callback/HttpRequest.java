/*
 * Sends JSON-API requests and reports the outcome through a ResponseListener. The chaining setters
 * collect fields, and execute reads them and picks one private sender by method. Each sender can
 * show a loading dialog, builds the request through HttpClientHolder with headers, params or a
 * body, and runs it with a StringCallback. Every reply passes through parseResponse, which closes
 * the dialog and decides success from the status field. Transport errors go through onError
 * instead. All senders on one instance share the dialog field.
 */
package com.nornenix.ebook.app.net.callback;

import android.content.Context;
import android.text.TextUtils;

import com.nornenix.ebook.app.net.HttpClientHolder;
import com.nornenix.ebook.app.net.builder.BodyRequestBuilder;
import com.nornenix.ebook.app.net.builder.GetRequestBuilder;
import com.nornenix.ebook.app.net.builder.PostFormRequestBuilder;
import com.nornenix.ebook.app.net.builder.JsonRequestBuilder;
import com.nornenix.ebook.app.net.response.StringCallback;
import com.nornenix.ebook.app.net.utils.LoadingDialog;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类（非上传和下载）
 */
public class HttpRequest {
    private Context context;
    /**
     * The method is fixed at construction, and execute dispatches on it.
     */
    private HttpFactory.HttpMethod method;

    private String url;
    private Map<String, String> headers;
    /**
     * Form or query pairs; the postString path ignores them.
     */
    private Map<String, String> params;
    /**
     * The senders that read the body send "{}" when it is null or empty.
     */
    private String body;

    /**
     * This flag is read only when execute runs, so set it before that call.
     */
    private boolean showDialog;

    /**
     * showLoading and dismissLoading share this field, so at most one dialog is tracked per
     * instance.
     */
    private LoadingDialog loadingDialog;

    /**
     * The context is used only to create the loading dialog.
     */
    public HttpRequest(Context context, HttpFactory.HttpMethod method) {
        this.context = context;
        this.method = method;
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Stores the caller's map itself, so changes the caller makes to it before execute are sent.
     */
    public HttpRequest params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequest showDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public HttpRequest setUrl(String url) {
        return url(url);
    }

    public HttpRequest setParams(Map<String, String> params) {
        return params(params);
    }

    /**
     * Headers are added for every method, including postString.
     */
    public HttpRequest setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /*postString、put和delete的请求体*/
    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpRequest setShowDialog(boolean showDialog) {
        return showDialog(showDialog);
    }

    public HttpRequest setShowLoading(boolean showLoading) {
        return showDialog(showLoading);
    }

    /*登录状态由cookie带上*/
    public HttpRequest needLogin(boolean needLogin) {
        return this;
    }

    public HttpRequest cache(boolean cache) {
        return this;
    }

    /*响应默认就是json*/
    public HttpRequest setJsonResponse(boolean jsonResponse) {
        return this;
    }

    /**
     * request and callback are aliases of execute.
     */
    public void request(ResponseListener listener) {
        execute(listener);
    }

    public void callback(ResponseListener listener) {
        execute(listener);
    }

    /**
     * get, postString, put and delete each have their own sender; post and anything else go to
     * doPost. Each call starts another request from the current fields, so calling twice sends
     * twice.
     */
    public void execute(ResponseListener listener) {
        if (method == HttpFactory.HttpMethod.get) {
            doGet(context, url, params, headers, showDialog, listener);
        } else if (method == HttpFactory.HttpMethod.postString) {
            doPostString(context, url, body, headers, showDialog, listener);
        } else if (method == HttpFactory.HttpMethod.put) {
            doPut(context, url, body, params, headers, showDialog, listener);
        } else if (method == HttpFactory.HttpMethod.delete) {
            doDelete(context, url, body, params, headers, showDialog, listener);
        } else {
            doPost(context, url, params, headers, showDialog, listener);
        }
    }

    /**
     * GET请求
     */
    private void doGet(final Context context, String url, Map<String, String> params, Map<String, String> headers,
                       boolean showLoadingDialog, final ResponseListener listener) {
        // The dialog is shown before the request is built. parseResponse or onError closes it when
        // the call ends.
        if (showLoadingDialog) {
            showLoading(context);
        }
        GetRequestBuilder builder = HttpClientHolder.get().url(url).tag(url);
        //设置头
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        //添加参数
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // By this point parseResponse has already dismissed the dialog and notified the
                // listener. It returns true only for a reply whose status is not 1.
                if (parseResponse(response, listener)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String errorMessage = obj.optString("msg");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = obj.optString("errorMessage");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failures reach the listener as the exception text, by way of onError.
                HttpRequest.this.onError(e.getMessage(), listener);
            }
        });
    }

    /**
     * PUT请求
     */
    private void doPut(final Context context, String url, String body, Map<String, String> params, Map<String, String> headers,
                       boolean showLoadingDialog, final ResponseListener listener) {
        if (showLoadingDialog) {
            showLoading(context);
        }
        // PUT and DELETE use a builder that takes both params and a raw body.
        BodyRequestBuilder builder = HttpClientHolder.put().url(url).tag(url);
        //设置头
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        //添加参数
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        // An empty body is replaced by "{}", so PUT always carries a body even when only params
        // are set.
        builder.requestBody(TextUtils.isEmpty(body) ? "{}" : body);
        builder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                if (parseResponse(response, listener)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String errorMessage = obj.optString("msg");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = obj.optString("errorMessage");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                HttpRequest.this.onError(e.getMessage(), listener);
            }
        });
    }

    /**
     * DELETE请求
     */
    private void doDelete(final Context context, String url, String body, Map<String, String> params,
                          Map<String, String> headers,
                          boolean showLoadingDialog, final ResponseListener listener) {
        if (showLoadingDialog) {
            showLoading(context);
        }
        BodyRequestBuilder builder = HttpClientHolder.delete().url(url).tag(url);
        //设置头
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        //添加参数
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        // Same rule as doPut: DELETE sends "{}" when no body was given.
        builder.requestBody(TextUtils.isEmpty(body) ? "{}" : body);
        builder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                if (parseResponse(response, listener)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String errorMessage = obj.optString("msg");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = obj.optString("errorMessage");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                HttpRequest.this.onError(e.getMessage(), listener);
            }
        });
    }

    /**
     * POSTJSON请求
     */
    private void doPostString(final Context context, String url, final String body, Map<String, String> headers,
                              boolean showLoadingDialog, final ResponseListener listener) {
        doPostJson(context, url, body, headers, showLoadingDialog, listener);
    }

    private void doPostJson(final Context context, String url, String body, Map<String, String> headers,
                            boolean showLoadingDialog, final ResponseListener listener) {
        if (showLoadingDialog) {
            showLoading(context);
        }
        // Only headers and the body text are added on this path; params set on this request are
        // not sent.
        JsonRequestBuilder builder = HttpClientHolder.postString().url(url).tag(url);
        //设置头
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // A null or empty body becomes "{}".
        builder.content(TextUtils.isEmpty(body) ? "{}" : body);
        builder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                if (parseResponse(response, listener)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String errorMessage = obj.optString("msg");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = obj.optString("errorMessage");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                HttpRequest.this.onError(e.getMessage(), listener);
            }
        });
    }

    /**
     * POST请求
     */
    private void doPost(final Context context, String url, Map<String, String> params, Map<String, String> headers,
                        boolean showLoadingDialog, final ResponseListener listener) {
        if (showLoadingDialog) {
            showLoading(context);
        }
        // params go through addParams on the form builder, and the body field is not used.
        PostFormRequestBuilder builder = HttpClientHolder.post().url(url).tag(url);
        //设置头
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        //添加参数
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                if (parseResponse(response, listener)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String errorMessage = obj.optString("msg");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = obj.optString("errorMessage");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                HttpRequest.this.onError(e.getMessage(), listener);
            }
        });
    }

    /*显示加载对话框*/
    private void showLoading(Context context) {
        try {
            // Creates a dialog only if none is tracked or the tracked one is hidden, so
            // overlapping requests on one instance reuse the visible dialog.
            if (context != null && (loadingDialog == null || !loadingDialog.isShowing())) {
                loadingDialog = LoadingDialog.create(context, false);
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*隐藏加载对话框*/
    private void dismissLoading() {
        // Exceptions are printed and ignored, so the listener is still notified after this call.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*解析服务器响应结果*/
    private boolean parseResponse(String response, final ResponseListener listener) {
        // Returns true only when the listener was given a failure for a status other than 1. A
        // null listener, a success or an unparsable reply all return false.
        boolean isError = false;
        // The dialog is dismissed first, so it closes even when no listener is set.
        dismissLoading();
        if (listener != null) {
            //默认是json
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing status reads as -1 and so counts as a failure.
                int status = jsonObject.optInt("status", -1);
                String errorMsg = jsonObject.optString("info");
                // Status 1 is the only success value, and the parsed object is handed over whole.
                if (1 == status) {
                    listener.onSuccess(jsonObject);
                } else {
                    // Falls back to the whole reply: for {"status":0,"info":""} the listener gets
                    // the object's own JSON text.
                    String errorMessage = TextUtils.isEmpty(errorMsg) ? jsonObject.toString() : errorMsg;
                    listener.onFailure(errorMessage);
                    isError = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Non-JSON replies reach the listener as the parser's exception message.
                listener.onFailure(e.getMessage());
            }

        }
        return isError;
    }

    /**
     * Closes the dialog and turns a null message into "", so listeners never get null from this
     * path.
     */
    private void onError(String message, ResponseListener listener) {
        dismissLoading();
        if (listener != null) {
            listener.onFailure(message == null ? "" : message);
        }
    }
}
