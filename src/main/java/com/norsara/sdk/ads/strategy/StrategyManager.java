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

import okhttp3.E;
import okhttp3.F;
import okhttp3.K;
import okhttp3.M;
import okhttp3.P;
import okhttp3.Q;

import org.json.JSONArray;
import org.json.JSONException;

public class StrategyManager {

    private Context context;
    private K httpClient;

    private List<AdItem> strategies = new ArrayList<>();

    private static StrategyManager instance;

    private StrategyManager(Context context, String pid, String aid) {
        this.context = context;

        // 30 * 1000 ms is 30 s and 10 * 1000 ms is 10 s.
        this.httpClient = new M().a(30 * 1000, TimeUnit.MILLISECONDS)
                .b(10 * 1000, TimeUnit.MILLISECONDS)
                .a();

        // Version saved by StrategyCallback with the last successful strategy response, sent as
        // lv.
        int version = AdPrefs.getStrategyVersion();
        // Without network no request is sent, and the strategy list starts empty.
        if (AdUtils.isNetworkAvailable(context)) {
            F httpUrl = E.d(AdsGardConfig.SERVER_URL).n();
            httpUrl.b("api");
            httpUrl.b("v1");
            httpUrl.b("offer");
            httpUrl.b("strategies");
            httpUrl.a("pid", pid);
            httpUrl.a("aid", aid);
            httpUrl.a("lv", String.valueOf(version));
            E url = httpUrl.b();

            P request = new Q().a(url)
                    .a();

            Log.e("RequestOnlineStrategy", "Ad strategy url : " + url);

            // Strategies are parsed in StrategyCallback, not here.
            this.httpClient.a(request).a(new StrategyCallback(this));
        }
    }

    public static StrategyManager getInstance() {
        return instance;
    }

    /**
     * pid and aid count only on the first call; later calls return the existing manager.
     */
    public static StrategyManager getOrCreate(Context context, String pid, String aid) {

        if (instance == null) {
            instance = new StrategyManager(context, pid, aid);
        }

        return instance;
    }

    /**
     * ShowAdStrategy relies on this mapping: the places JSON string goes to imageUrl, publisher_id
     * to title, platform to width, priority to id and radio to height. Items are appended, and
     * missing keys leave the AdItem default.
     */
    final void parseStrategies(JSONArray strategies) throws JSONException {
        for (int i = 0; i < strategies.length(); i++) {
            AdItem adItem = new AdItem();

            if (strategies.getJSONObject(i).has("places")) {
                adItem.setImageUrl(strategies.getJSONObject(i).getString("places"));
            }

            if (strategies.getJSONObject(i).has("publisher_id")) {
                adItem.setTitle(strategies.getJSONObject(i).getString("publisher_id"));
            }

            if (strategies.getJSONObject(i).has("platform")) {
                adItem.setWidth(strategies.getJSONObject(i).getInt("platform"));
            }

            if (strategies.getJSONObject(i).has("priority")) {
                adItem.setId(strategies.getJSONObject(i).getInt("priority"));
            }

            if (strategies.getJSONObject(i).has("radio")) {
                adItem.setHeight(strategies.getJSONObject(i).getInt("radio"));
            }

            this.strategies.add(adItem);
        }
    }

    /**
     * Returns the live list; ShowAdStrategy sorts it in place, which changes the order other
     * callers see.
     */
    public List<AdItem> getStrategies() {
        return strategies;
    }
}
