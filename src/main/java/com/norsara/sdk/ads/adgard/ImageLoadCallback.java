/*
 * Turns the outcome of the banner's image load from Universal Image Loader into banner state. A
 * failure goes back to the banner as a server error. A finished load makes the banner visible,
 * tells the host's listener, queues the impression track and schedules message 2002 on the
 * banner's handler. Start and cancel do nothing, so a cancelled load neither reports an error nor
 * schedules a rotation.
 */
package com.norsara.sdk.ads.adgard;

import android.graphics.Bitmap;
import android.view.View;

import com.norsara.sdk.ads.ErrorCode;
import com.norsara.sdk.ads.api.AdError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The banner shows once its ad image has loaded: it reports the load and the impression and
 * schedules the next ad after the refresh interval.
 */
final class ImageLoadCallback implements ImageLoadingListener {

    private final BannerView view;
    private final AdUtils ad;

    ImageLoadCallback(BannerView view, AdUtils ad) {
        this.view = view;
        this.ad = ad;
    }

    @Override
    public void onLoadingStarted(String imageUri, View imageView) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
        // Only the failure type reaches the error message; the cause inside failReason is dropped.
        view.notifyLoadError(new AdError(ErrorCode.SERVER_ERROR,
                "Fail to load ad image: " + failReason.getType()));
    }

    @Override
    public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
        // The banner is made visible only here, so it shows only once a bitmap has arrived.
        view.setVisibility(View.VISIBLE);
        if (view.listener != null) {
            view.listener.onAdLoaded();
        }
        // The impression is counted only after the image has loaded, never when the ad is merely
        // chosen.
        AdLoader.getInstance().sendTrack(ad.getImpressUrl());
        // Rotation continues only from a successful load. The 1000L factor makes the product long:
        // a refreshSeconds of 30 gives 30000 ms.
        view.handler.sendEmptyMessageDelayed(2002, view.refreshSeconds * 1000L);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View imageView) {
    }
}
