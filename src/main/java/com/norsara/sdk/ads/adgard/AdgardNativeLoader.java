/*
 * Requests native ads through AdLoader and converts each parsed ad into an AdgardNativeAdData
 * bound to the activity given at construction. Results reach the listener on the main thread,
 * because AdLoader posts them there. The listener is read only when results arrive, so it can be
 * set after loadAd; without a listener, the results are dropped.
 */
package com.norsara.sdk.ads.adgard;

import android.app.Activity;

import com.norsara.sdk.ads.AdType;
import com.norsara.sdk.ads.api.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the SDK's own native ads; also holds the message shown when the Tencent SDK is missing.
 */
public class AdgardNativeLoader {

    private final Activity activity;
    private final String publisherId;
    private final String appId;
    private final String devToken;
    private AdgardNativeCallback listener;

    public AdgardNativeLoader(Activity activity, String publisherId, String appId, String devToken) {
        this.activity = activity;
        this.publisherId = publisherId;
        this.appId = appId;
        this.devToken = devToken;
    }

    public static String getTencentMissingMessage() {
        return String.format(
                "You haven't integrated %s in your project or it is a wrong version, Tencent ads will not be showed!",
                "the Tencent GDT SDK");
    }

    public void setListener(AdgardNativeCallback listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Asks for one ad with test mode off. Every ad returned is still converted, and AdLoader
        // never reports an empty success.
        AdLoader.getInstance().load(publisherId, appId, devToken, AdType.NATIVE.getTypeValue(), false, 1,
                new AdLoader.Callback() {
                    @Override
                    public void onAdsLoaded(List<AdUtils> ads) {
                        List<AdgardNativeAdData> data = new ArrayList<AdgardNativeAdData>();
                        for (AdUtils ad : ads) {
                            // The activity serves as the context of each wrapped ad.
                            data.add(new AdgardNativeAdData(activity, ad));
                        }
                        if (listener != null) {
                            listener.onAdsLoaded(data);
                        }
                    }

                    @Override
                    public void onAdError(AdError error) {
                        if (listener != null) {
                            listener.onAdError(error);
                        }
                    }
                });
    }
}
