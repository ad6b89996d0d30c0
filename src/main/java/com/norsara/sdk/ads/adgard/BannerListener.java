/*
 * Callbacks a banner view sends when its ad loads, is clicked or fails to load.
 */
package com.norsara.sdk.ads.adgard;

import com.norsara.sdk.ads.api.AdError;

/**
 * Events of the SDK's own banner view.
 */
public interface BannerListener {

    void onAdLoaded();

    void onAdClicked();

    void onError(AdError error);
}
