/*
 * Receives AdgardNativeLoader's results: the ads wrapped for display, or one error.
 */
package com.norsara.sdk.ads.adgard;

import com.norsara.sdk.ads.api.AdError;

import java.util.List;

public interface AdgardNativeCallback {

    void onAdsLoaded(List<AdgardNativeAdData> ads);

    void onAdError(AdError error);
}
