/*
 * Bridges Adwo native callbacks for one NativeAdView to NativeAdManager. A received ad returns
 * that view together with the string Adwo delivered, and a failure becomes an ADWO_ERROR on the
 * manager.
 */
package com.norsara.sdk.ads;

import android.view.View;

import com.norsara.sdk.ads.api.AdError;
import com.sixth.adwoad.NativeAdListener;
import com.sixth.adwoad.NativeAdView;

final class AdwoNativeListener implements NativeAdListener
{
    private NativeAdManager nativeManager;
    private NativeAdView nativeAdView;
    
    AdwoNativeListener(NativeAdManager nativeManager, NativeAdView nativeAdView)
    {
        this.nativeManager = nativeManager;
        this.nativeAdView = nativeAdView;
    }

	@Override
	public void onDismissScreen() {
		
	}

	@Override
	public void onFailedToReceiveAd(View view, com.sixth.adwoad.ErrorCode errorCode) {
		nativeManager.notifyAdErrorOnUiThread(new AdError(ErrorCode.ADWO_ERROR, errorCode.getErrorString()));
	}

	@Override
	public void onPresentScreen() {
		
	}

	@Override
	public void onReceiveAd(String value) {
		nativeManager.onAdwoNativeAdReturn(nativeAdView, value);
		// The count goes up after the manager has handled the ad; failures are not counted.
		AdPrefs.setAdwoRequestTimes(AdPrefs.getAdwoRequestTimes() + 1);
	}
}
