/*
 * Holds the process-wide list of ad strategies and starts fetching it once. The first getOrCreate
 * builds the manager, which enqueues an asynchronous GET to the server's api/v1/offer/strategies
 * path when the network is available. The request carries pid, aid and the cached strategy version
 * as lv. StrategyCallback later fills the list through parseStrategies, from either the response
 * or the AdPrefs cache. getInstance returns null until getOrCreate runs, and with no network no
 * request is made, so nothing here fills the list.
 */
package com.norsara.sdk.ads.strategy;

import android.content.Context;

import com.norsara.sdk.ads.AdPrefs;
import com.norsara.sdk.ads.AdsGardConfig;
import com.norsara.sdk.ads.adgard.AdUtils;
import com.norsara.sdk.ads.model.AdItem;
import com.norsara.sdk.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

public class StrategyManager {

    private Context context;
    private OkHttpClient httpClient;

    /**
     * This mutable list is returned as-is by getStrategies. ShowAdStrategy sorts it in place, and
     * parseStrategies appends to it from OkHttp's callback thread.
     */
    private List<AdItem> strategies = new ArrayList<>();

    private static StrategyManager instance;

    private StrategyManager(Context context, String pid, String aid) {
        this.context = context;

        // Connect timeout is 30 seconds and read timeout is 10 seconds.
        this.httpClient = new OkHttpClient.Builder().connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .build();

        // The version stored by the last successful fetch, sent as lv.
        int version = AdPrefs.getStrategyVersion();
        if (AdUtils.isNetworkAvailable(context)) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(AdsGardConfig.serverUrl()).newBuilder();
            urlBuilder.addPathSegment("api");
            urlBuilder.addPathSegment("v1");
            urlBuilder.addPathSegment("offer");
            urlBuilder.addPathSegment("strategies");
            urlBuilder.addQueryParameter("pid", pid);
            urlBuilder.addQueryParameter("aid", aid);
            urlBuilder.addQueryParameter("lv", String.valueOf(version));
            HttpUrl url = urlBuilder.build();

            Request request = new Request.Builder().url(url)
                    .build();

            Log.e("RequestOnlineStrategy", "Ad strategy url : " + url);

            // Returns at once. Callers reading getStrategies right after creation see an empty
            // list until the callback has parsed.
            this.httpClient.newCall(request).enqueue(new StrategyCallback(this));
        }
    }

    public static StrategyManager getInstance() {
        return instance;
    }

    /**
     * Only the first call's context, pid and aid are used. Later calls return the existing
     * instance without making a new request.
     */
    public static StrategyManager getOrCreate(Context context, String pid, String aid) {

        if (instance == null) {
            instance = new StrategyManager(context, pid, aid);
        }

        return instance;
    }

    /**
     * Each strategy becomes an AdItem, its places kept as a JSON string and its radio as the
     * ratio. Items are appended, and missing keys leave the AdItem default.
     */
    final void parseStrategies(JSONArray strategies) throws JSONException {
        // Items are neither cleared nor deduplicated, so parsing twice doubles the list. A
        // non-object element or a wrongly typed value throws midway, leaving the earlier items
        // added.
        for (int i = 0; i < strategies.length(); i++) {
            AdItem adItem = new AdItem();

            if (strategies.getJSONObject(i).has("places")) {
                // getString on an array value yields its JSON text, which getPlacementId reparses
                // with new JSONArray.
                adItem.setPlaces(strategies.getJSONObject(i).getString("places"));
            }

            if (strategies.getJSONObject(i).has("publisher_id")) {
                adItem.setPublisherId(strategies.getJSONObject(i).getString("publisher_id"));
            }

            if (strategies.getJSONObject(i).has("platform")) {
                adItem.setPlatform(strategies.getJSONObject(i).getInt("platform"));
            }

            if (strategies.getJSONObject(i).has("priority")) {
                adItem.setPriority(strategies.getJSONObject(i).getInt("priority"));
            }

            if (strategies.getJSONObject(i).has("radio")) {
                // pickPlatform compares this value with a whole-percent share, so it acts as a
                // percentage, such as 40.
                adItem.setRatio(strategies.getJSONObject(i).getInt("radio"));
            }

            this.strategies.add(adItem);
        }
    }

    public List<AdItem> getStrategies() {
        return strategies;
    }
}
