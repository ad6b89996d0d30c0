/*
 * Wraps a parsed ad in an AdgardAd, copying its title, description, icon, image, click and
 * impression URLs, and keeps the ad id for click reports. The getters read back from that
 * AdgardAd. handleClick and handleExposure are what a host calls when the ad is tapped or shown.
 */
package com.norsara.sdk.ads.adgard;

import android.content.Context;

import com.norsara.sdk.ads.report.AdReporter;

/**
 * One of the SDK's own ads as the app shows it: its texts and images, its click and its
 * impression.
 */
public final class AdgardNativeAdData {

    /**
     * Used only by handleClick, for the click report.
     */
    private final int id;

    private final AdgardAd ad;

    AdgardNativeAdData(Context context, AdUtils source) {
        this.id = source.getId();
        this.ad = new AdgardAd(context);
        ad.setTitle(source.getTitle());
        ad.setBody(source.getDesc());
        ad.setIconUrl(source.getIconUrl());
        ad.setImageUrl(source.getImageUrl());
        ad.setClickUrl(source.getClickUrl());
        // The impression URL becomes the track URL that handleExposure reports through
        // reportTrack.
        ad.setTrackUrl(source.getImpressUrl());
    }

    public String getTitle() {
        return ad.getTitle();
    }

    public String getDesc() {
        return ad.getBody();
    }

    public String getIconUrl() {
        return ad.getIconUrl();
    }

    public String getImgUrl() {
        return ad.getImageUrl();
    }

    /** Reports the click, then opens the ad's page. */
    public void handleClick() {
        AdReporter.getInstance().reportClick(id);
        ad.openLink();
    }

    /** Reports the impression. */
    public void handleExposure() {
        ad.reportTrack();
    }
}
