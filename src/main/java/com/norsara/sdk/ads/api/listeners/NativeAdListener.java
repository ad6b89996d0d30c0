package com.norsara.sdk.ads.api.listeners;

import com.norsara.sdk.ads.NativeAd;
import com.norsara.sdk.ads.api.AdError;

import java.util.List;

/**
 * Native ads arrive together as one list; failures come through onAdError.
 */
public interface NativeAdListener {

    /**
     * Callback of when the ads is loaded and returned
     */
    public void onAdLoaded(List<NativeAd> adsList);

    /**
     * Callback of the failure of loading ads
     */
    public void onAdError(AdError error);
}
