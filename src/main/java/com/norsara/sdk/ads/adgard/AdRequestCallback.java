/*
 * Connects AdLoader to a BannerView. A loaded list replaces the banner's ads field, then
 * showFirstAd runs; an error goes to notifyLoadError. Both calls run on the main thread, because
 * AdLoader posts its results there.
 */
package com.norsara.sdk.ads.adgard;

import com.norsara.sdk.ads.api.AdError;

import java.util.List;

/**
 * Hands the banner's ad response to the banner.
 */
final class AdRequestCallback implements AdLoader.Callback {

    private final BannerView view;

    AdRequestCallback(BannerView view) {
        this.view = view;
    }

    @Override
    public void onAdsLoaded(List<AdUtils> ads) {
        view.ads = ads;
        view.showFirstAd();
    }

    @Override
    public void onAdError(AdError error) {
        view.notifyLoadError(error);
    }
}
