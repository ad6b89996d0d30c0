/*
 * Forwards Tencent banner events to the AdsGard banner's listener. A received ad becomes
 * onAdLoaded plus an increment of the persisted Tencent counter, a click becomes onAdClick, and
 * onNoAD becomes TENCENT_ERROR. Overlay, exposure, close and leave events are ignored, and a
 * failure starts no fallback.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.qq.e.ads.banner.BannerADListener;

final class TencentBannerListener implements BannerADListener {
    private AdsGardBannerView banner;

    TencentBannerListener(AdsGardBannerView adsGardBannerView) {
        this.banner = adsGardBannerView;
    }

    @Override
    public final void onADClicked() {
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdClick();
        }
    }

    @Override
    public final void onADCloseOverlay() {
    }

    @Override
    public final void onADClosed() {
    }

    @Override
    public final void onADExposure() {
    }

    @Override
    public final void onADLeftApplication() {
    }

    @Override
    public final void onADOpenOverlay() {
    }

    @Override
    public final void onADReceiv() {
        if (this.banner.bannerAdListener != null) {
            this.banner.bannerAdListener.onAdLoaded();
        }
        // The counter increments whether or not a listener is set: a stored 0 becomes 1.
        AdPrefs.setTencentRequestTimes(AdPrefs.getTencentRequestTimes() + 1);
    }

    @Override
    public final void onNoAD(int errorCode) {
        if (this.banner.bannerAdListener != null) {
            // Only the numeric code is passed on: errorCode 7 yields the message "Tencent Banner
            // Ad Error Code : 7".
            this.banner.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.TENCENT_ERROR, "Tencent Banner Ad Error Code : " + errorCode));
        }
    }
}
