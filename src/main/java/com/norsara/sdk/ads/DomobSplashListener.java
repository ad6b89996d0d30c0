/*
 * Reports Domob splash outcomes to the listener of AdsGardSplashAd. Presenting counts as a
 * successful load and raises the stored Domob request count, a load failure is reported with a
 * fixed message, and dismissal is only logged.
 */
package com.norsara.sdk.ads;

import cn.domob.android.ads.SplashAdListener;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;

final class DomobSplashListener implements SplashAdListener
{
    private AdsGardSplashAd splashAd;
    
    DomobSplashListener(AdsGardSplashAd host)
    {
        splashAd = host;
    }

	@Override
	public void onSplashDismiss() {
		Log.i("DomobAd", "Splash: onSplashDismiss");
	}

	@Override
	public void onSplashLoadFailed() {
		Log.i("DomobAd", "Splash: onSplashLoadFailed");
    	if (splashAd.mSplashAdListener != null) {
    		// Domob supplies no detail here, so the message is a constant.
    		splashAd.mSplashAdListener.onAdLoadFailed(new AdError(ErrorCode.DOMOB_ERROR, "Domob Splash Ad Load Failed!"));
    	}
	}

	@Override
	public void onSplashPresent() {
		Log.i("DomobAd", "Splash: onSplashPresent");
    	if (splashAd.mSplashAdListener != null) {
    		splashAd.mSplashAdListener.onAdLoaded();
    	}
    	AdPrefs.setDomobRequestTimes(AdPrefs.getDomobRequestTimes() + 1);
	}
}
