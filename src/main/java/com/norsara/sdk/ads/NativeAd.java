/*
 * Holds one native ad's display values and passes click and exposure reports to a
 * platform-specific NativeAdInteraction. Setters are protected, so package code such as
 * NativeAdManager fills the ad, while apps read the getters and call the notify methods. Text
 * fields stay null until set, and star and download count start at -1.
 */
package com.norsara.sdk.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private NativeAdInteraction mAdInteraction;
    private Context mContext = null;
    /**
     * Platform number given by the creator; NativeAdManager passes 2 for an ad built from Adwo
     * JSON.
     */
    private int mPlatform = 0;
    private String mImgUrl = null;
    private String mIconUrl = null;
    private String mTitle = null;
    private String mDesc = null;
    /**
     * -1 marks an unsupplied rating or download count; NativeAdManager also writes -1 when Adwo's
     * JSON lacks the value, so test for negative before displaying.
     */
    private float mStar = -1.0f;
    private long mDownloadCount = -1;

    protected NativeAd(Context context, int platform) {
        this.mContext = context;
        this.mPlatform = platform;
    }

    public String getDesc() {
        return this.mDesc;
    }

    public long getDownloadCount() {
        return this.mDownloadCount;
    }

    public String getIconUrl() {
        return this.mIconUrl;
    }

    public String getImgUrl() {
        return this.mImgUrl;
    }

    public float getStar() {
        return this.mStar;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void notifyAdClick(View view) {
        // A null view or an ad with no interaction set makes the call do nothing, so clicks
        // reported before setAdInteraction are lost.
        if (view == null || this.mAdInteraction == null) {
            return;
        }
        this.mAdInteraction.handleClick(view);
    }

    public void notifyAdExposured(ViewGroup viewGroup) {
        // Exposure is reported with the containing ViewGroup and is ignored under the same null
        // rules as clicks.
        if (viewGroup == null || this.mAdInteraction == null) {
            return;
        }
        this.mAdInteraction.handleExposure(viewGroup);
    }

    protected void setAdInteraction(NativeAdInteraction nativeAdInteraction) {
        this.mAdInteraction = nativeAdInteraction;
    }

    protected void setDesc(String desc) {
        this.mDesc = desc;
    }

    protected void setDownloadCount(long downloadCount) {
        this.mDownloadCount = downloadCount;
    }

    protected void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    protected void setImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }

    protected void setStar(float star) {
        this.mStar = star;
    }

    protected void setTitle(String title) {
        this.mTitle = title;
    }
}
