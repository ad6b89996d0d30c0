/*
 * Turns a finished request into an interstitial ready to show. It copies the request's activity,
 * ids, token and listener, wraps the ad as AdgardNativeAdData and keeps the loaded bitmap. With
 * both the ad and the image set, isReady returns true and show works.
 */
package com.norsara.sdk.ads.adgard;

import android.graphics.Bitmap;

/**
 * An interstitial of the SDK's own ads whose ad and image have arrived: ready to show.
 */
public class AdgardInterstitial extends AdgardInterstitialAd {

    AdgardInterstitial(AdgardInterstitialAd request, AdUtils ad, Bitmap image) {
        super(request.activity, request.publisherId, request.appId, request.devToken);
        setListener(request.listener);
        this.ad = new AdgardNativeAdData(request.activity, ad);
        this.image = image;
    }
}
