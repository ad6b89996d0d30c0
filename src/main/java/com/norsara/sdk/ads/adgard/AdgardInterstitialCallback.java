/*
 * Results of AdgardInterstitialAd: onAdLoaded with the ready ad, onAdError for a failed request or
 * image, and onAdShow when the dialog appears.
 */
package com.norsara.sdk.ads.adgard;

import com.norsara.sdk.ads.api.AdError;

public interface AdgardInterstitialCallback {

    void onAdShow();

    void onAdLoaded(AdgardInterstitial ad);

    void onAdError(AdError error);
}
