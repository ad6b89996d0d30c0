/*
 * Receives a request's outcome: the parsed JSON on success, a message otherwise.
 */
package com.nornenix.ebook.app.net.callback;

import org.json.JSONObject;

public interface ResponseListener {
    void onSuccess(JSONObject jsonObject);

    void onFailure(String errorMsg);
}
