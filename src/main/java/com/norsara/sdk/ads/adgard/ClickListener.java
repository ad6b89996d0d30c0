/*
 * Click handler for a BannerView that passes the tap to handleAdClick with the ad at view.index.
 */
package com.norsara.sdk.ads.adgard;

import android.view.View;

final class ClickListener implements View.OnClickListener {

    private final BannerView view;

    ClickListener(BannerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when the index is out of range: with 2 ads, index 2 or -1 does nothing.
        if (view.index >= 0 && view.index < view.ads.size()) {
            view.handleAdClick(view.ads.get(view.index));
        }
    }
}
