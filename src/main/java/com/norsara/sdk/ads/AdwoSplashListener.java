/*
 * Drives an Adwo interstitial used as a splash for AdsGardSplashAd. When loading completes, the
 * host's listener is told and the ad is displayed. Failures go to that listener as ADWO_ERROR, and
 * each show raises the stored Adwo request count.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;
import com.sixth.adwoad.InterstitialAd;
import com.sixth.adwoad.InterstitialAdListener;

final class AdwoSplashListener implements InterstitialAdListener
{
    private AdsGardSplashAd splashHost;
    private InterstitialAd adwoInterstitial;
    
    AdwoSplashListener(AdsGardSplashAd host, InterstitialAd adwoInterstitial)
    {
        splashHost = host;
        this.adwoInterstitial = adwoInterstitial;
    }

	@Override
	public void OnShow() {
		AdPrefs.setAdwoRequestTimes(AdPrefs.getAdwoRequestTimes() + 1);
	}

	@Override
	public void onAdDismiss() {
	}

	@Override
	public void onFailedToReceiveAd(com.sixth.adwoad.ErrorCode errorCode) {
		Log.e("AdwoSplashAd", "AdwoSplashAd Failed : " + errorCode + errorCode.getErrorString());
		if(splashHost.mSplashAdListener != null)
		{
			splashHost.mSplashAdListener.onAdLoadFailed(new AdError(ErrorCode.ADWO_ERROR, errorCode.getErrorString()));
		}
	}

	@Override
	public void onLoadAdComplete() {
		if(splashHost.mSplashAdListener != null)
		{
			splashHost.mSplashAdListener.onAdLoaded();
		}
		// The ad is displayed even when no splash listener is set; the listener call comes first.
		adwoInterstitial.displayAd();
	}

	@Override
	public void onReceiveAd() {
	}
}
