/*
 * Handles the OkHttp result of the strategy request that StrategyManager enqueues. A response with
 * status 1 and a data object has its strategies array cached in AdPrefs along with the data
 * version, then parsed into the manager's list. A failed request, an empty body, a non-success
 * status or a JSON error instead parses the cached strategies JSON, if there is any. onFailure and
 * the normal end of onResponse both call StrategyLoadHandler.onStrategyLoaded, even when nothing
 * was parsed.
 */
package com.norsara.sdk.ads.strategy;

import android.text.TextUtils;

import com.norsara.sdk.ads.AdPrefs;
import com.norsara.sdk.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StrategyCallback implements Callback {

    /**
     * parseStrategies appends, so every parse adds to the manager's existing list.
     */
    private StrategyManager manager;

    StrategyCallback(StrategyManager manager) {
        this.manager = manager;
    }

    /**
     * Request failure: only the cache is parsed, then StrategyLoadHandler is notified.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("RequestOnlineStrategy", "Fail to get remote strategy " + e.getLocalizedMessage());

        String localStrategy = AdPrefs.getStrategyJson();
        if (!TextUtils.isEmpty(localStrategy)) {
            try {
                manager.parseStrategies(new JSONArray(localStrategy));
            } catch (JSONException ex) {
                Log.d("RequestOnlineStrategy", "Fail to load local local strategy  : " + ex.getLocalizedMessage());
            }
        }

        StrategyLoadHandler.onStrategyLoaded();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Reads and consumes the whole body in one call.
        String strategyString = response.body().string();

        if (!TextUtils.isEmpty(strategyString)) {

            try {
                JSONObject strategyJson = new JSONObject(strategyString);

                // optInt returns 0 for a missing status, so only status 1 together with a data key
                // counts as success. For example, {"status":1} without data falls back to the
                // cache.
                if (strategyJson.optInt("status") != 1 || !strategyJson.has("data")) { // fail
                    Log.e("RequestOnlineStrategy", "Fail to fetch remote strategy: " + strategyJson.optString("msg"));
                    String localStrategy = AdPrefs.getStrategyJson();
                    if (!TextUtils.isEmpty(localStrategy)) {
                        try {
                            manager.parseStrategies(new JSONArray(localStrategy));
                        } catch (JSONException ex) {
                            Log.d("RequestOnlineStrategy", "Fail to load local local strategy  : " + ex.getLocalizedMessage());
                        }
                    }

                }

                else { // success
                    JSONObject data = strategyJson.getJSONObject("data");
                    // A missing strategies array, or data that is not an object, throws
                    // JSONException and falls back to the cache below. The version defaults to 0
                    // when absent.
                    JSONArray strategiesJson = data.getJSONArray("strategies");
                    int version = data.optInt("version");

                    // The cache and version are written before parsing. This lets a later failure
                    // reparse this array, and the next StrategyManager request sends this version
                    // as lv.
                    AdPrefs.setStrategyJson(strategiesJson.toString());
                    AdPrefs.setStrategyVersion(version);

                    Log.d("RequestOnlineStrategy", strategiesJson.toString());

                    this.manager.parseStrategies(strategiesJson);
                }
            }
            catch (JSONException e) {
                // This path is also reached when the body is not a JSON object at all.
                Log.e("RequestOnlineStrategy", "Fail to parse remote strategy: " + e.getMessage());
                String localStrategy = AdPrefs.getStrategyJson();
                if (!TextUtils.isEmpty(localStrategy)) {
                    try {
                        manager.parseStrategies(new JSONArray(localStrategy));
                    } catch (JSONException ex) {
                        Log.d("RequestOnlineStrategy", "Fail to load local local strategy  : " + ex.getLocalizedMessage());
                    }
                }
            }
        } else {
            // empty
            Log.e("RequestOnlineStrategy", "strategy string is null");
            String localStrategy = AdPrefs.getStrategyJson();
            if (!TextUtils.isEmpty(localStrategy)) {
                try {
                    manager.parseStrategies(new JSONArray(localStrategy));
                } catch (JSONException ex) {
                    Log.d("RequestOnlineStrategy", "Fail to load local local strategy  : " + ex.getLocalizedMessage());
                }
            }
        }

        StrategyLoadHandler.onStrategyLoaded();
    }
}
