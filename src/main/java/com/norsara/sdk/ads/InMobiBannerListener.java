/*
 * Forwards InMobi banner events to the AdsGard banner's listener. An interaction is reported as a
 * click, a successful load as onAdLoaded plus an increment of the persisted InMobi counter, and a
 * failed load as INMOBI_ERROR carrying InMobi's message. Unlike the Domob listener, a failure
 * starts no fallback banner; display, dismiss, reward and leave events are ignored.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

final class InMobiBannerListener implements InMobiBanner.BannerAdListener {
    private AdsGardBannerView banner;

    InMobiBannerListener(AdsGardBannerView adsGardBannerView) {
        this.banner = adsGardBannerView;
    }

    @Override
    public final void onAdDismissed(InMobiBanner inMobiBanner) {
    }

    @Override
    public final void onAdDisplayed(InMobiBanner inMobiBanner) {
    }

    @Override
    public final void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        // Every interaction callback becomes one onAdClick, so two interactions with the same
        // banner report two clicks.
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdClick();
        }
    }

    @Override
    public final void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // The log shows both the status code and the message, but the AdError passed on carries
        // only the message.
        Log.e("InmobBanner", "onAdLoadFailed " + inMobiAdRequestStatus.getStatusCode() + " " + inMobiAdRequestStatus.getMessage());
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.INMOBI_ERROR, inMobiAdRequestStatus.getMessage()));
        }
    }

    @Override
    public final void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        Log.e("InmobBanner", "onAdLoadSucceeded");
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdLoaded();
        }
        // The counter rises only on success: a stored 2 becomes 3.
        AdPrefs.setInmobiRequestTimes(AdPrefs.getInmobiRequestTimes() + 1);
    }

    @Override
    public final void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
    }

    @Override
    public final void onUserLeftApplication(InMobiBanner inMobiBanner) {
    }
}
