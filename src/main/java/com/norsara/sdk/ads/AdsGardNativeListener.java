/*
 * Converts an AdsGard batch into NativeAd objects, each linked to its source ad through an
 * AdsGardNativeInteraction, then hands them to NativeAdManager and raises the stored AdsGard
 * request count; errors reach the manager unchanged.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.adgard.AdgardNativeAdData;
import com.norsara.sdk.ads.adgard.AdgardNativeCallback;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;

import java.util.ArrayList;
import java.util.List;

final class AdsGardNativeListener implements AdgardNativeCallback
{
    private NativeAdManager nativeManager;

    AdsGardNativeListener(NativeAdManager nativeManager)
    {
        this.nativeManager = nativeManager;
    }

    @Override
    public final void onAdsLoaded(final List<AdgardNativeAdData> nativeAdGroup)
    {
        Log.d("NativeAdManager", "onAdsLoaded : size=" + nativeAdGroup.size());
        final List<NativeAd> nativeAds = new ArrayList<NativeAd>();
        int idx = 0;
        // The size is read once. An empty batch skips the loop, yet it still notifies the manager
        // with an empty list and still counts the request.
        for (int count = nativeAdGroup.size(); idx < count; idx++) {
        	AdgardNativeAdData adgardAd = nativeAdGroup.get(idx);
            // The constant differs by network: 5 here, 3 in the InMobi native listener and 4 in
            // the Tencent one.
            NativeAd nativeAd = new NativeAd(nativeManager.mActivity, 5);
            nativeAd.setTitle(adgardAd.getTitle());
            nativeAd.setDesc(adgardAd.getDesc());
            nativeAd.setIconUrl(adgardAd.getIconUrl());
            nativeAd.setImgUrl(adgardAd.getImgUrl());
            nativeAd.setAdInteraction(new AdsGardNativeInteraction(this, adgardAd));
            nativeAds.add(nativeAd);
        }
        nativeManager.notifyAdLoadedOnUiThread(nativeAds);
        AdPrefs.setAdsgardRequestTimes(AdPrefs.getAdsgardRequestTimes() + 1);
    }

    @Override
    public final void onAdError(final AdError error)
    {
        Log.d("NativeAdManager", "onAdsLoadFailed : error=" + error.getErrorMsg());
        nativeManager.notifyAdErrorOnUiThread(error);
    }
}
