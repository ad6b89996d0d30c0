/*
 * Lets a listener implement onAdError instead of onError: the default onError forwards each banner
 * error to it, and the other BannerListener methods are left to the implementer.
 */
package com.norsara.sdk.ads.adgard;

import com.norsara.sdk.ads.api.AdError;

/**
 * Banner listener of the SDK's own ads; the banner's errors arrive as onAdError.
 */
public interface AdgardBannerCallback extends BannerListener {

    void onAdError(AdError error);

    @Override
    default void onError(AdError error) {
        onAdError(error);
    }
}
