// Stand-in for the InMobi ad SDK (com.inmobi.ads, com.inmobi.sdk), which can't be had: every request answers "no ad".
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InMobiNative {

    public interface NativeAdListener {

        void onAdClicked(InMobiNative ad);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdLoadSucceeded(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);
    }

    private NativeAdListener listener;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(InMobiNative.this, InMobiAdRequestStatus.NO_FILL);
                }
            }
        });
    }

    /** No ad is ever loaded, so there is nothing to open. */
    public void reportAdClickAndOpenLandingPage() {
    }

    /**
     * These getters give null or 0 in this stub; in the SDK they return the loaded ad's title,
     * description, icon URL, custom content and rating.
     */
    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public Object getCustomAdContent() {
        return null;
    }

    public float getAdRating() {
        return 0f;
    }
}
