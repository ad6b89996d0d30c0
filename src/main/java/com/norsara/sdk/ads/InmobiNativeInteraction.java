/*
 * Adapts one InMobiNative to NativeAdInteraction: a click is reported to InMobi and opens its
 * landing page, and exposure does nothing.
 */
package com.norsara.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiNative;

final class InmobiNativeInteraction implements NativeAdInteraction
{
    private InMobiNative inmobiNative;

    InmobiNativeInteraction(InmobiNativeListener nativeAdListener, InMobiNative inmobiNativeAd)
    {
        inmobiNative = inmobiNativeAd;
    }

	@Override
	public void handleClick(View view) {
		inmobiNative.reportAdClickAndOpenLandingPage();
	}

	@Override
	public void handleExposure(ViewGroup container) {
		
	}
}
