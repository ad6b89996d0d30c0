/*
 * Watches connectivity broadcasts for a banner and acts only on an offline-to-online change. It
 * uses the banner's networkAvailable field as the last known state. On reconnection it clears the
 * error text, then either requests ads or shows the current one.
 */
package com.norsara.sdk.ads.adgard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On reconnection the banner shows its ad again, or requests ads if it has none yet.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {

    private final BannerView view;

    NetworkChangeReceiver(BannerView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = AdUtils.isNetworkAvailable(context);
        // Repeated broadcasts while already online do nothing, so the ad is not reshown on every
        // change.
        if (available && !view.networkAvailable) {
            view.hideErrorText();
            if (view.ads.isEmpty()) {
                view.loadAd();
            } else {
                view.showCurrentAd();
            }
        }
        // Stored on every broadcast, including a loss, so the next reconnection is seen as a
        // change.
        view.networkAvailable = available;
    }
}
