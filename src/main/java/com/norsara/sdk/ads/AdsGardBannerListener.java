/*
 * Relays AdsGard banner callbacks to whatever listener the owning AdsGardBannerView holds at the
 * moment of each event, and skips the call when none is set. Successful loads also raise the
 * stored AdsGard request count.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.adgard.AdgardBannerCallback;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;

final class AdsGardBannerListener implements AdgardBannerCallback
{
    private AdsGardBannerView bannerView;
    
    AdsGardBannerListener(AdsGardBannerView bannerView)
    {
        this.bannerView = bannerView;
    }

    @Override
    public final void onAdLoaded()
    {
        Log.e("BannerView", "onAdLoaded");
        if (bannerView.bannerAdListener != null)
        {
            bannerView.bannerAdListener.onAdLoaded();
        }
        // This runs after the listener returns and whether or not one is set, so a stored count of
        // 4 becomes 5.
        AdPrefs.setAdsgardRequestTimes(AdPrefs.getAdsgardRequestTimes() + 1);
    }

    @Override
    public final void onAdClicked()
    {
        Log.e("BannerView", "onAdClicked");
        if (bannerView.bannerAdListener != null)
        {
            bannerView.bannerAdListener.onAdClick();
        }
    }

    @Override
    public final void onAdError(final AdError error)
    {
        Log.d("BannerView", "onAdError(" + error.getErrorMsg() + ")");
        if (bannerView.bannerAdListener != null)
        {
            // Only the message is kept; the code becomes ADGARD_ERROR.
            bannerView.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.ADGARD_ERROR, error.getErrorMsg()));
        }
    }
}
