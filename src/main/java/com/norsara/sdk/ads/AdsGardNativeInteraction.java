/*
 * Adapts one AdsGard native ad to NativeAdInteraction by passing clicks and exposures to that ad's
 * own handlers; the view and container arguments are not passed on.
 */
package com.norsara.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

import com.norsara.sdk.ads.adgard.AdgardNativeAdData;

final class AdsGardNativeInteraction implements NativeAdInteraction
{
    private AdgardNativeAdData adgardNative;

    AdsGardNativeInteraction(AdsGardNativeListener nativeAdListener, AdgardNativeAdData adgardNativeAd)
    {
        adgardNative = adgardNativeAd;
    }

	@Override
	public void handleClick(View view) {
		adgardNative.handleClick();
	}

	@Override
	public void handleExposure(ViewGroup container) {
		adgardNative.handleExposure();
	}
}
