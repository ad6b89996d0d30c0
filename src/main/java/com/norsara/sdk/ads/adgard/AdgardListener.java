/*
 * Callback pair for an Adgard ad request: the loaded ads on success, or an AdError on failure.
 */
package com.norsara.sdk.ads.adgard;

import com.norsara.sdk.ads.api.AdError;

import java.util.List;

/**
 * Adgard ad listener
 *
 */
public interface AdgardListener {

    public void onAdsLoaded(List<AdgardAd> adgardAds);

    public void onAdError(AdError error);
}
