/*
 * Reports Adwo interstitial outcomes to the listener of AdsGardInterstitialAd and marks the host
 * ready once loading completes. Receiving an ad raises the stored Adwo request count, while show
 * and dismiss are ignored.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;
import com.sixth.adwoad.InterstitialAdListener;

final class AdwoInterstitialListener implements InterstitialAdListener
{
    private AdsGardInterstitialAd interstitialAd;
    
    AdwoInterstitialListener(AdsGardInterstitialAd interstitialAd)
    {
        this.interstitialAd = interstitialAd;
    }

	@Override
	public void OnShow() {
		
	}

	@Override
	public void onAdDismiss() {
		
	}

	@Override
	public void onFailedToReceiveAd(final com.sixth.adwoad.ErrorCode errorCode) {
		if (interstitialAd.interstitalAdListener != null)
        {
            // The error string is kept under ADWO_ERROR; the numeric code only reaches the log.
            interstitialAd.interstitalAdListener.onAdLoadFailed(new AdError(ErrorCode.ADWO_ERROR, errorCode.getErrorString()));
        }
        Log.e("Adwo Interstitial", "errorCode" + errorCode.getErrorCode() + " " + errorCode.getErrorString());
	}

	@Override
	public void onLoadAdComplete() {
	 	// This is set before the listener runs, so code inside onAdLoaded already sees isAdwoReady
	 	// as true.
	 	interstitialAd.isAdwoReady = true;
        if (interstitialAd.interstitalAdListener != null)
        {
            interstitialAd.interstitalAdListener.onAdLoaded();
        }
	}

	@Override
	public void onReceiveAd() {
		AdPrefs.setAdwoRequestTimes(AdPrefs.getAdwoRequestTimes() + 1);
	}
}
