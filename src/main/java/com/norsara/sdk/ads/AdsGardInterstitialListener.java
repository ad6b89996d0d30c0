/*
 * Feeds AdsGard interstitial events back into AdsGardInterstitialAd. A load stores the loaded ad
 * on the host and then tells its listener. Errors are rewrapped for that listener, and each show
 * raises the stored AdsGard request count.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.adgard.AdgardInterstitial;
import com.norsara.sdk.ads.adgard.AdgardInterstitialCallback;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;

final class AdsGardInterstitialListener implements AdgardInterstitialCallback
{
    private AdsGardInterstitialAd interstitialAd;
    
    AdsGardInterstitialListener(AdsGardInterstitialAd interstitialAd)
    {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void onAdShow()
    {
        Log.e("InterstitialAd", "adgard interstital onAdShow");
        // The count goes up per show, not per load, so an ad that loads once and is never shown
        // leaves the count unchanged.
        AdPrefs.setAdsgardRequestTimes(AdPrefs.getAdsgardRequestTimes() + 1);
    }

    @Override
    public final void onAdLoaded(final AdgardInterstitial adgardInterstitial)
    {
        Log.e("InterstitialAd", "adgard interstital onAdLoaded");
        // The ad is stored before the listener runs, so a listener that reacts to onAdLoaded
        // already finds it on the host.
        interstitialAd.interstitialAdAdsGard = adgardInterstitial;
        if (interstitialAd.interstitalAdListener != null)
        {
            interstitialAd.interstitalAdListener.onAdLoaded();
        }
    }

    @Override
    public final void onAdError(final AdError error)
    {
        Log.e("InterstitialAd", "adgard interstital onAdError " + error.getErrorMsg());
        if (interstitialAd.interstitalAdListener != null)
        {
            interstitialAd.interstitalAdListener.onAdLoadFailed(new AdError(ErrorCode.ADGARD_ERROR, error.getErrorMsg()));
        }
    }
}
