/*
 * Forwards Domob banner events to the AdsGard banner's listener. On failure it reports DOMOB_ERROR
 * and then starts the AdsGard banner with the SDK-wide ids from AdSDK, so the app can receive
 * onAdLoadFailed followed by a later outcome from that second load. A returned ad increments the
 * persisted Domob counter.
 */
package com.norsara.sdk.ads;

import android.content.Context;

import cn.domob.android.ads.AdEventListener;
import cn.domob.android.ads.AdManager;
import cn.domob.android.ads.AdView;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;

final class DomobBannerListener implements AdEventListener {
    private AdsGardBannerView banner;

    DomobBannerListener(AdsGardBannerView adsGardBannerView) {
        this.banner = adsGardBannerView;
    }

    @Override
    public final void onAdClicked(AdView adView) {
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdClick();
        }
    }

    @Override
    public final void onAdFailed(AdView adView, AdManager.ErrorCode errorCode) {
        Log.e("Domob Banner Ad ", " onAdFailed " + errorCode.toString());
        // The failure reaches the app listener before the fallback starts, and the fallback runs
        // even when no listener is set.
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.DOMOB_ERROR, errorCode.toString()));
        }
        // fall back to the AdsGard banner
        this.banner.loadAdgardBannerView(AdSDK.publisherId(), AdSDK.appId(), AdSDK.devToken());
    }

    @Override
    public final void onAdOverlayDismissed(AdView adView) {
    }

    @Override
    public final void onAdOverlayPresented(AdView adView) {
    }

    @Override
    public final Context onAdRequiresCurrentContext() {
        // Returns null when Domob asks for a current context; no context is supplied from this
        // listener.
        return null;
    }

    @Override
    public final void onEventAdReturned(AdView adView) {
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdLoaded();
        }
        // A stored count of 4 becomes 5, with or without a listener.
        AdPrefs.setDomobRequestTimes(AdPrefs.getDomobRequestTimes() + 1);
    }

    @Override
    public final void onLeaveApplication(AdView adView) {
    }
}
