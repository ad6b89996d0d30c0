/*
 * Runs the banner's timed steps on the main looper. Because of that, showCurrentAd and showNextAd
 * touch views on the UI thread, whichever thread queued the message.
 */
package com.norsara.sdk.ads.adgard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 1002: show the current ad again, waiting while the network is down; 2002: rotate to the next ad.
 */
final class MessageHandler extends Handler {

    private static final long RETRY_DELAY_MS = 10 * 1000;

    private final BannerView view;

    MessageHandler(BannerView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1002:
            if (AdUtils.isNetworkAvailable(view.getContext())) {
                view.showCurrentAd();
            } else {
                // Offline, the handler re-queues 1002 to itself every 10 s with no limit, until
                // the network returns.
                sendEmptyMessageDelayed(1002, RETRY_DELAY_MS);
            }
            break;
        case 2002:
            view.showNextAd();
            break;
        default:
            break;
        }
    }
}
