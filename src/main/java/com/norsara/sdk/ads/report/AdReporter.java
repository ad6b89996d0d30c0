/*
 * Builds the click report URL from the configured server base and the SDK's publisher and app ids,
 * then queues it on AdTracker. Nothing is sent until AdTracker.start has run.
 */
package com.norsara.sdk.ads.report;

import com.norsara.sdk.ads.AdSDK;
import com.norsara.sdk.ads.AdsGardConfig;
import com.norsara.sdk.ads.tracking.AdTracker;

import okhttp3.HttpUrl;

/**
 * Reports clicks on the SDK's own ads to the ad server.
 */
public final class AdReporter {

    private static final AdReporter instance = new AdReporter();

    private AdReporter() {}

    public static AdReporter getInstance() {
        return instance;
    }

    public void reportClick(int adId) {
        AdTracker.getInstance().add(HttpUrl.parse(AdsGardConfig.serverUrl()).newBuilder()
                .addPathSegments("api/v1/offer/click")
                .addQueryParameter("id", String.valueOf(adId))
                .addQueryParameter("pid", AdSDK.publisherId())
                .addQueryParameter("aid", AdSDK.appId())
                .build().toString());
    }
}
