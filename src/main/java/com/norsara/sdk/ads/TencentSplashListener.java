/*
 * Reports Tencent splash events to the listener of AdsGardSplashAd. Presenting counts as the
 * successful load and raises the stored Tencent request count, a missing ad becomes TENCENT_ERROR,
 * clicks are forwarded, and dismiss and tick are only logged.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;
import com.qq.e.ads.splash.SplashADListener;

final class TencentSplashListener implements SplashADListener
{
    private AdsGardSplashAd splashAd;
    
    TencentSplashListener(AdsGardSplashAd host)
    {
        splashAd = host;
    }

	@Override
	public void onADClicked() {
		 Log.d("TencentAd", "Splash: onADClicked");
	 	 if (splashAd.mSplashAdListener != null)
         {
             splashAd.mSplashAdListener.onAdClick();
         }
	}

	@Override
	public void onADDismissed() {
		Log.d("TencentAd", "Splash: onADDismissed");
	}

	@Override
	public void onADPresent() {
		Log.d("TencentAd", "Splash: onADPresent");
	 	 if (splashAd.mSplashAdListener != null)
         {
             splashAd.mSplashAdListener.onAdLoaded();
         }
	 	 // The count goes up even when no listener is set, after any listener call.
	 	 AdPrefs.setTencentRequestTimes(AdPrefs.getTencentRequestTimes() + 1);
	}
	
	@Override
	public void onNoAD(int errorCode) {
		Log.d("TencentAd", "Splash: onNoAD(ErrorCode=" + errorCode + ")");
	    if (splashAd.mSplashAdListener != null)
	     {
	        // The code travels only as text, so 3 gives "errorcode : 3".
	        splashAd.mSplashAdListener.onAdLoadFailed(new AdError(ErrorCode.TENCENT_ERROR, "errorcode : " + errorCode));
	     }
	}
	
	@Override
	public void onADTick(long time) {
		Log.d("TencentAd", "Splash: onADTick");
	}
}
