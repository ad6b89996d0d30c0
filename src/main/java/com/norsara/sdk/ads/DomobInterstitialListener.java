/*
 * Maps Domob interstitial callbacks onto the listener of AdsGardInterstitialAd. Readiness reports
 * a load and raises the stored Domob request count, a failure reports the error code's name, and a
 * click reports a click. Dismissal, presentation, leaving the app and landing-page events are
 * ignored.
 */
package com.norsara.sdk.ads;

import cn.domob.android.ads.AdManager;
import cn.domob.android.ads.InterstitialAd;
import cn.domob.android.ads.InterstitialAdListener;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;

final class DomobInterstitialListener implements InterstitialAdListener
{
    private AdsGardInterstitialAd interstitialAd;
    
    DomobInterstitialListener(AdsGardInterstitialAd interstitialAd)
    {
        this.interstitialAd = interstitialAd;
    }

    public final void onInterstitialAdDismiss()
    {
        
    }

    public final void onInterstitialAdFailed(final AdManager.ErrorCode errorCode)
    {
        if (interstitialAd.interstitalAdListener != null)
        {
            // name() gives the enum constant's declared name as the AdError message, while the log
            // line uses toString().
            interstitialAd.interstitalAdListener.onAdLoadFailed(new AdError(ErrorCode.DOMOB_ERROR, errorCode.name()));
        }
        Log.i("InterstitialAd", "onAdLoadFailed " + errorCode.toString());
    }

    public final void onInterstitialAdLeaveApplication()
    {
        
    }

    public final void onInterstitialAdPresent()
    {
        
    }

    public final void onInterstitialAdReady()
    {
        if (interstitialAd.interstitalAdListener != null)
        {
            interstitialAd.interstitalAdListener.onAdLoaded();
        }
        // The count goes up after the listener returns, once per ready event.
        AdPrefs.setDomobRequestTimes(AdPrefs.getDomobRequestTimes() + 1);
    }

    public final void onLandingPageClose()
    {
        
    }

    public final void onLandingPageOpen()
    {
        
    }

	@Override
	public void onInterstitialAdClicked(InterstitialAd domobInterstitial) {
		if (interstitialAd.interstitalAdListener != null)
        {
            interstitialAd.interstitalAdListener.onAdClick();
        }
	}
}
