/*
 * Backs a native ad with an Adwo NativeAdView: exposure adds that view to the container, and a
 * click replays performClick on the view itself.
 */
package com.norsara.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

import com.sixth.adwoad.NativeAdView;

final class AdwoNativeInteraction implements NativeAdInteraction
{
    private NativeAdView nativeAdView;
    
    AdwoNativeInteraction(NativeAdManager nativeManager, NativeAdView nativeAdView)
    {
        this.nativeAdView = nativeAdView;
    }

	@Override
	public void handleClick(View view) {
		nativeAdView.performClick();
	}

	@Override
	public void handleExposure(ViewGroup container) {
		container.addView(nativeAdView);
	}
}
