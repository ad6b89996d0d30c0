/*
 * Requests native ads from the AdsGard loader, Adwo, InMobi or Tencent and delivers results to the
 * NativeAdListener set by setAdListener. loadAd asks ShowAdStrategy for a platform: 1, 4 and 5 use
 * the AdsGard loader with AdSDK's ids, 2 uses Adwo and 3 uses InMobi with the strategy's ids. A
 * missing platform library becomes an error delivered through notifyAdErrorOnUiThread.
 * notifyAdLoadedOnUiThread and notifyAdErrorOnUiThread hand results to the Activity's UI thread
 * through runOnUiThread, and onAdwoNativeAdReturn turns Adwo's JSON into one NativeAd. The
 * listener and ad count must be set before loadAd.
 */
package com.norsara.sdk.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.norsara.sdk.ads.adgard.AdgardInterstitialAd;
import com.norsara.sdk.ads.adgard.AdUtils;
import com.norsara.sdk.ads.adgard.AdgardNativeLoader;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.ads.api.listeners.NativeAdListener;
import com.norsara.sdk.ads.cheat.CheatManager;
import com.norsara.sdk.ads.strategy.ShowAdStrategy;
import com.norsara.sdk.util.Log;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.qq.e.ads.nativ.NativeAD;
import com.sixth.adwoad.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdManager {
    private static final String TAG = "NativeAdManager";
    Activity mActivity;
    NativeAdListener mNativeAdListener;
    /**
     * Number of ads requested; only the Tencent request reads it, and setAdCount applies no range
     * check.
     */
    private int mAdCount = 1;
    private boolean isTestMode = false;

    public NativeAdManager(Activity activity, boolean testMode) {
        this.mActivity = activity;
        this.isTestMode = testMode;
    }

    private void loadAdGardNative(String publisherId, String appId, String devToken) {
        // The AdsGard loader uses the SDK-wide ids from its caller, not the strategy's publisher
        // or placement id.
        AdgardNativeLoader adgardNativeLoader = new AdgardNativeLoader(this.mActivity, publisherId, appId, devToken);
        adgardNativeLoader.setListener(new AdsGardNativeListener(this));
        adgardNativeLoader.loadAd();
    }

    private void loadAdwoNative(String publisherId) throws ClassNotFoundException {
        // throws when the Adwo SDK is not bundled
        Class.forName("com.sixth.adwoad.NativeAdView");
        NativeAdView nativeAdView = new NativeAdView(this.mActivity, publisherId, this.isTestMode, null);
        // Requested width is the screen width minus 10 dp, truncated to int: 1080 px at density
        // 2.625 gives 1080 - 26.25 = 1053.75, so 1053.
        nativeAdView.setDesirableAdSize((int) (this.mActivity.getResources().getDisplayMetrics().widthPixels - (10.0f * this.mActivity.getResources().getDisplayMetrics().density)), 0);
        nativeAdView.setAdListener(new AdwoNativeListener(this, nativeAdView));
        // The ad content comes back through AdwoNativeListener, not from this call.
        nativeAdView.prepareAd();
    }

    private void loadInmobiNative(String accountId, String placementId) throws ClassNotFoundException {
        // Only non-empty, digit-only placement ids proceed. Any other id returns without any
        // listener callback.
        if (!TextUtils.isEmpty(placementId) && TextUtils.isDigitsOnly(placementId)) {
            long inmobiPlacementId = Long.parseLong(placementId);
            // throws when the InMobi SDK is not bundled
            Class.forName("com.inmobi.sdk.InMobiSdk");
            Class.forName("com.inmobi.ads.InMobiNative");
            // The SDK is initialised on every load, with the strategy's publisher id used as the
            // InMobi account id.
            InMobiSdk.init(this.mActivity, accountId);
            InMobiNative inMobiNative = new InMobiNative(this.mActivity, inmobiPlacementId, null);
            inMobiNative.setNativeAdListener(new InmobiNativeListener(this));
            inMobiNative.load();
        }
    }

    private void loadTencentNative(String appId, String placementId) throws ClassNotFoundException {
        // throws when the Tencent SDK is not bundled
        Class.forName("com.qq.e.ads.nativ.NativeAD");
        new NativeAD(this.mActivity, appId, placementId, new TencentNativeListener(this)).loadAD(this.mAdCount);
    }

    final void notifyAdErrorOnUiThread(AdError adError) {
        // runOnUiThread runs the notifier immediately when already on the UI thread and posts it
        // otherwise, so the app listener runs on the main thread.
        this.mActivity.runOnUiThread(new AdErrorNotifier(this, adError));
    }

    final void notifyAdLoadedOnUiThread(List<NativeAd> list) {
        this.mActivity.runOnUiThread(new NativeAdsLoadTask(this, list));
    }

    /**
     * Builds a single platform-2 NativeAd from Adwo's JSON. Missing text fields become empty
     * strings, and a missing ext, star or downloadcount leaves -1. Malformed JSON or a non-numeric
     * value yields an ADWO_ERROR instead of a partial ad.
     */
    final void onAdwoNativeAdReturn(NativeAdView nativeAdView, String json) {
        try {
            // Download count stays -1 unless ext supplies one; star is set to -1 in the same cases
            // below.
            int downloadCount = -1;
            Log.e(TAG, "onAdwoNativeAdReturn: " + json);
            // optString below returns an empty string for a missing key, which is why absent text
            // fields become empty strings rather than null.
            JSONObject adJson = new JSONObject(json);
            String iconUrl = adJson.optString("icon");
            String imgUrl = adJson.optString("img");
            String title = adJson.optString("title");
            String desc = adJson.optString("desc");
            float star;
            if (adJson.has("ext")) {
                // An ext value that is present but not a JSON object throws here, so the whole ad
                // fails with ADWO_ERROR.
                JSONObject extJson = adJson.getJSONObject("ext");
                star = extJson.has("star") ? (float) extJson.getDouble("star") : -1;
                if (extJson.has("downloadcount")) {
                    // getInt truncates a fractional number, so a downloadcount of 3.9 is stored as
                    // 3.
                    downloadCount = extJson.getInt("downloadcount");
                }
            } else {
                star = -1;
            }
            List<NativeAd> nativeAds = new ArrayList<>();
            NativeAd nativeAd = new NativeAd(this.mActivity, 2);
            nativeAd.setIconUrl(iconUrl);
            nativeAd.setImgUrl(imgUrl);
            nativeAd.setTitle(title);
            nativeAd.setDesc(desc);
            nativeAd.setStar(star);
            nativeAd.setDownloadCount(downloadCount);
            // The interaction keeps the NativeAdView, so clicks and exposures on this ad are
            // passed back to Adwo's view.
            nativeAd.setAdInteraction(new AdwoNativeInteraction(this, nativeAdView));
            nativeAds.add(nativeAd);
            // The result is a one-element list whatever mAdCount holds.
            notifyAdLoadedOnUiThread(nativeAds);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyAdErrorOnUiThread(new AdError(com.norsara.sdk.ads.ErrorCode.ADWO_ERROR, "Fail to parse ad json: " + e.getMessage()));
        }
    }

    public void loadAd() {
        // On a device flagged by CheatManager, loadAd returns without calling the listener.
        if (CheatManager.getInstance().isCheatDevice()) {
            return;
        }
        int platform = ShowAdStrategy.getInstance().pickPlatform();
        String publisherId = ShowAdStrategy.getPublisherId(platform);
        String placementId = ShowAdStrategy.getPlacementId(platform, AdType.NATIVE.getTypeValue());
        switch (platform) {
            case 1:
                loadAdGardNative(AdSDK.publisherId(), AdSDK.appId(), AdSDK.devToken());
                return;
            case 2:
                try {
                    loadAdwoNative(publisherId);
                    return;
                } catch (ClassNotFoundException e) {
                    notifyAdErrorOnUiThread(new AdError(com.norsara.sdk.ads.ErrorCode.ADWO_ERROR, AdUtils.getAdwoMissingMessage()));
                    android.util.Log.e("AdsGard", AdUtils.getAdwoMissingMessage());
                    return;
                }
            case 3:
                try {
                    // Here publisherId is passed to loadInmobiNative as the InMobi account id and
                    // placementId as its numeric placement.
                    loadInmobiNative(publisherId, placementId);
                    return;
                } catch (ClassNotFoundException e) {
                    notifyAdErrorOnUiThread(new AdError(com.norsara.sdk.ads.ErrorCode.INMOBI_ERROR, AdgardInterstitialAd.getInmobiMissingMessage()));
                    android.util.Log.e("AdsGard", AdgardInterstitialAd.getInmobiMissingMessage());
                    return;
                }
            case 4:
                loadAdGardNative(AdSDK.publisherId(), AdSDK.appId(), AdSDK.devToken());
                return;
            case 5:
                loadAdGardNative(AdSDK.publisherId(), AdSDK.appId(), AdSDK.devToken());
                return;
            default:
                return;
        }
    }

    /**
     * The value is stored as given; 0 or a negative count is passed unchanged to the Tencent
     * request.
     */
    public void setAdCount(int adCount) {
        this.mAdCount = adCount;
    }

    public void setAdListener(NativeAdListener nativeAdListener) {
        this.mNativeAdListener = nativeAdListener;
    }
}
