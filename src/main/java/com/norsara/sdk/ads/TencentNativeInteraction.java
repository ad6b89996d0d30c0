/*
 * Adapts one Tencent NativeADDataRef to NativeAdInteraction, passing the clicked view and the
 * exposure container straight to that ad's own click and exposure reporting.
 */
package com.norsara.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADDataRef;

final class TencentNativeInteraction implements NativeAdInteraction
{
    private NativeADDataRef nativeData;
    
    TencentNativeInteraction(TencentNativeListener nativeAdListener, NativeADDataRef nativeAdData)
    {
        nativeData = nativeAdData;
    }

	@Override
	public void handleClick(View view) {
		nativeData.onClicked(view);
	}

	@Override
	public void handleExposure(ViewGroup container) {
		nativeData.onExposured(container);
	}
}
