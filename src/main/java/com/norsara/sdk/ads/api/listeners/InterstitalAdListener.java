/*
 * Callbacks for an interstitial ad's load success, load failure and click.
 */
package com.norsara.sdk.ads.api.listeners;

import com.norsara.sdk.ads.api.AdError;

public interface InterstitalAdListener {

    public void onAdLoaded();

    public void onAdLoadFailed(AdError error);

    public void onAdClick();

}
