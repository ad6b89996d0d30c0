/*
 * A singleton that fetches the SDK's own ads over HTTP with OkHttp. init must run once to create
 * the client; load without it fails through the callback. load builds a GET URL from the
 * publisher, app, token, ad type, count, test flag and advertising id. It parses the JSON reply,
 * keeps the entries that AdUtils.parseAd accepts, and reports either that list or one AdError.
 * Every result, success or failure, is posted to the main looper, so callbacks may touch views.
 */
package com.norsara.sdk.ads.adgard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norsara.sdk.ads.AdPrefs;
import com.norsara.sdk.ads.AdsGardConfig;
import com.norsara.sdk.ads.ErrorCode;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.ads.tracking.AdTracker;
import com.norsara.sdk.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the SDK's own ads (platform 5) from the ad server and hands them, parsed with
 * AdUtils.parseAd, to the callback on the main thread.
 */
public final class AdLoader {

    private static final String TAG = "AdLoader";

    /**
     * Created eagerly; init only adds the client, so getInstance works before init, but load then
     * reports an error.
     */
    private static final AdLoader instance = new AdLoader();

    private OkHttpClient httpClient;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Result of one ad request. */
    public interface Callback {

        void onAdsLoaded(List<AdUtils> ads);

        void onAdError(AdError error);
    }

    private AdLoader() {}

    /**
     * Later calls keep the client made by the first call.
     */
    public static void init(Context context) {
        if (instance.httpClient == null) {
            // Allows 30 s to connect and 10 s for each read of the reply.
            instance.httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    public static AdLoader getInstance() {
        return instance;
    }

    public static String getDomobMissingMessage() {
        return String.format(
                "You haven't integrated %s in your project or it is a wrong version, Domob ads will not be showed!",
                "the Domob SDK");
    }

    /**
     * Asks for up to slot ads of adType (an AdType value) for the publisher and app, signed by the
     * developer token.
     */
    public void load(String publisherId, String appId, String devToken, int adType, boolean testMode,
            int slot, final Callback callback) {
        // Even this early failure goes through deliverError, so it reaches the callback later on
        // the main thread, never synchronously inside load.
        if (httpClient == null) {
            deliverError(callback, new AdError(ErrorCode.INTERNAL_ERROR, "AdSDK.init has not been called"));
            return;
        }
        // Appends the path to the configured server URL and adds each argument as a query
        // parameter, which OkHttp percent-encodes.
        HttpUrl url = HttpUrl.parse(AdsGardConfig.serverUrl()).newBuilder()
                .addPathSegments("api/v1/offer/ads")
                .addQueryParameter("pid", publisherId)
                .addQueryParameter("aid", appId)
                .addQueryParameter("token", devToken)
                .addQueryParameter("type", String.valueOf(adType))
                .addQueryParameter("n", String.valueOf(slot))
                .addQueryParameter("test", testMode ? "1" : "0")
                .addQueryParameter("did", AdPrefs.getAdvertisingId())
                .build();
        Log.d(TAG, "Ad url : " + url);
        // enqueue runs the call on OkHttp's dispatcher threads, so both methods below run off the
        // main thread.
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, new AdError(ErrorCode.NETWORK_ERROR, "Fail to request ads: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string, which also closes it. Success is then
                // decided by the JSON status field, whatever the HTTP code.
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing or non-numeric status reads as 0 through optInt and becomes a
                    // server error carrying msg, or an empty message when msg is absent.
                    if (json.optInt("status") != 1) {
                        deliverError(callback, new AdError(ErrorCode.SERVER_ERROR, json.optString("msg")));
                        return;
                    }
                    // getJSONObject and getJSONArray throw when data or ads is missing, which ends
                    // in the catch below as a parse error.
                    JSONArray array = json.getJSONObject("data").getJSONArray("ads");
                    final List<AdUtils> ads = new ArrayList<AdUtils>();
                    for (int i = 0; i < array.length(); i++) {
                        // Entries that parseAd returns null for are dropped: of 3 entries with 1
                        // rejected, 2 ads are delivered.
                        AdUtils ad = AdUtils.parseAd(array.getJSONObject(i));
                        if (ad != null) {
                            ads.add(ad);
                        }
                    }
                    // An empty array, or one whose entries were all rejected, counts as no ad
                    // instead of an empty success, so onAdsLoaded always gets at least one ad.
                    if (ads.isEmpty()) {
                        deliverError(callback, new AdError(ErrorCode.ADGARD_ERROR, "No ad available"));
                        return;
                    }
                    // Posted the same way as errors, so the callback always runs on the main
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAdsLoaded(ads);
                        }
                    });
                } catch (JSONException e) {
                    // Covers any JSON that does not parse or lacks the expected shape, reported as
                    // a server error with the parser's message.
                    deliverError(callback, new AdError(ErrorCode.SERVER_ERROR, "Fail to parse ads: " + e.getMessage()));
                }
            }
        });
    }

    /** Reports an impression, download or install to its track URL; empty URLs are skipped. */
    public void sendTrack(String url) {
        // TextUtils.isEmpty skips both null and empty URLs.
        if (!TextUtils.isEmpty(url)) {
            AdTracker.getInstance().add(url);
        }
    }

    /**
     * Every failure path ends here, so onAdError runs on the main thread, never on the network
     * thread or synchronously inside load.
     */
    private void deliverError(final Callback callback, final AdError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdError(error);
            }
        });
    }
}
