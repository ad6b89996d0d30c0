// Stand-in for the InMobi ad SDK (com.inmobi.ads, com.inmobi.sdk), which can't be had: every request answers "no ad".
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.Map;

public class InMobiBanner extends RelativeLayout {

    public enum AnimationType { ANIMATION_ALPHA }

    public interface BannerAdListener {

        void onAdDismissed(InMobiBanner banner);

        void onAdDisplayed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);

        void onUserLeftApplication(InMobiBanner banner);
    }

    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * This setter and the three below are empty in this stub, so size, animation and auto refresh
     * have no effect, whereas the SDK applies them to the banner.
     */
    public void setBannerSize(int width, int height) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setEnableAutoRefresh(boolean enable) {
    }

    public void setRefreshInterval(int seconds) {
    }

    public void load(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(InMobiBanner.this, InMobiAdRequestStatus.NO_FILL);
                }
            }
        });
    }
}
