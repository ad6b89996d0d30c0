/*
 * Forwards Adwo banner events to the AdsGard banner's listener, reading bannerAdListener at each
 * event so a listener set after loading still receives later events. A received ad also increments
 * the persisted Adwo counter; a failure reports ADWO_ERROR with Adwo's error text and starts no
 * fallback.
 */
package com.norsara.sdk.ads;

import android.view.View;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;
import com.sixth.adwoad.AdListener;

final class AdwoBannerListener implements AdListener {
    private AdsGardBannerView banner;

    AdwoBannerListener(AdsGardBannerView adsGardBannerView) {
        this.banner = adsGardBannerView;
    }

    @Override
    public final void onDismissScreen() {
    }

    @Override
    public final void onFailedToReceiveAd(View view, com.sixth.adwoad.ErrorCode errorCode) {
        Log.e("AdwoAdView", "AdwoAdView failed. errorCode :" + errorCode + " errorCode String : " + errorCode.getErrorString());
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.ADWO_ERROR, errorCode.getErrorString()));
        }
    }

    @Override
    public final void onPresentScreen() {
    }

    @Override
    public final void onReceiveAd(Object obj) {
        Log.e("AdwoAdView", "onReceiveAd " + obj.toString());
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdLoaded();
        }
        // The counter increments whether or not a listener is set: a stored 4 becomes 5.
        AdPrefs.setAdwoRequestTimes(AdPrefs.getAdwoRequestTimes() + 1);
    }
}
