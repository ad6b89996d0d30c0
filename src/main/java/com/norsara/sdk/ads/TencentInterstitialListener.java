/*
 * Relays Tencent interstitial results to the listener of AdsGardInterstitialAd. A received ad is
 * reported, marks the host ready and raises the stored Tencent request count. A missing ad is
 * reported as TENCENT_ERROR, clicks are forwarded, and other events are ignored.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;
import com.qq.e.ads.interstitial.InterstitialADListener;

final class TencentInterstitialListener implements InterstitialADListener
{
    private AdsGardInterstitialAd interstitialAd;
    
    TencentInterstitialListener(AdsGardInterstitialAd interstitialAd)
    {
        this.interstitialAd = interstitialAd;
    }

    public final void onADClicked()
    {
        if (interstitialAd.interstitalAdListener != null)
        {
            interstitialAd.interstitalAdListener.onAdClick();
        }
    }

    public final void onADClosed()
    {
        
    }

    public final void onADExposure()
    {
        
    }

    public final void onADLeftApplication()
    {
        
    }

    public final void onADOpened()
    {
        
    }

    public final void onADReceive()
    {
        if (interstitialAd.interstitalAdListener != null)
        {
            interstitialAd.interstitalAdListener.onAdLoaded();
        }
        // This is set only after the listener returns, so code inside onAdLoaded still sees the
        // previous isTencentReady value.
        interstitialAd.isTencentReady = true;
        AdPrefs.setTencentRequestTimes(AdPrefs.getTencentRequestTimes() + 1);
    }

    public final void onNoAD(final int noAdErrorCode)
    {
        if (interstitialAd.interstitalAdListener != null)
        {
            // Only the numeric code is available, so 7 becomes "errorcode : 7".
            interstitialAd.interstitalAdListener.onAdLoadFailed(new AdError(ErrorCode.TENCENT_ERROR, "errorcode : " + noAdErrorCode));
        }
        Log.e("TencentInterstitialAd", "onNoAD " + noAdErrorCode);
    }
}
