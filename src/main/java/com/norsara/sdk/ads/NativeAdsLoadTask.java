/*
 * Runnable that delivers a list of loaded native ads to NativeAdManager's listener when run. It
 * reads that listener only at that moment and does nothing if it is unset.
 */
package com.norsara.sdk.ads;

import java.util.List;

final class NativeAdsLoadTask implements Runnable
{
    private NativeAdManager nativeManager;
    private List adList;
    
    NativeAdsLoadTask(NativeAdManager nativeManager, List nativeAds)
    {
        this.nativeManager = nativeManager;
        adList = nativeAds;
    }

    public final void run()
    {
        if (nativeManager.mNativeAdListener != null) {
        	nativeManager.mNativeAdListener.onAdLoaded(adList);
        }
    }
}
