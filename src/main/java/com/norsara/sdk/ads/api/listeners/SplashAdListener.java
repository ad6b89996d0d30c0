/*
 * Callbacks for a splash ad's load success, load failure and click.
 */
package com.norsara.sdk.ads.api.listeners;

import com.norsara.sdk.ads.api.AdError;

public interface SplashAdListener {

    public void onAdLoaded();

    public void onAdLoadFailed(AdError adError);

    public void onAdClick();
}
