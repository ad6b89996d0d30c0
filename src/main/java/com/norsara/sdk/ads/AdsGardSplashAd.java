/*
 * Shows a splash ad from the Domob, Adwo or Tencent library, choosing the platform through
 * ShowAdStrategy and reporting failures to the SplashAdListener given by setListener. Each
 * platform's SDK class is probed with Class.forName first, so a library that is not bundled
 * becomes onAdLoadFailed with that platform's error code. Platforms 3 and 5 hand off to
 * loadFallbackSplash, which asks the strategy for a second platform and repeats the dispatch
 * without logging. Only the Domob path uses mShowTime, scheduling its show and close tasks on
 * mHandler. setListener, setTestMode and setShowTime must therefore be called before loadAd to
 * affect a load.
 */
package com.norsara.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import cn.domob.android.ads.SplashAd;

import com.norsara.sdk.ads.adgard.AdLoader;
import com.norsara.sdk.ads.adgard.AdUtils;
import com.norsara.sdk.ads.adgard.AdgardNativeLoader;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.ads.api.listeners.SplashAdListener;
import com.norsara.sdk.ads.cheat.CheatManager;
import com.norsara.sdk.ads.strategy.ShowAdStrategy;
import com.qq.e.ads.splash.SplashAD;
import com.sixth.adwoad.InterstitialAd;

public class AdsGardSplashAd {
    /**
     * These are the bounds, in seconds, of the range setShowTime accepts.
     */
    private static final int MAX_SHOW_TIME = 10;
    private static final int MINI_SHOW_TIME = 3;
    SplashAdListener mSplashAdListener;
    /**
     * Seconds the Domob splash stays before its close task runs; starts at 5 and is changed only
     * through setShowTime.
     */
    private int mShowTime;
    private static final String TAG = "AdsGardSplashAd";
    private boolean isTestMode = false;
    /**
     * new Handler() binds to the Looper of the thread running the constructor, so the object must
     * be built on a Looper thread such as the main thread, or construction throws.
     */
    private Handler mHandler = new Handler();
    Activity mActivity = null;

    public AdsGardSplashAd(Activity activity) {
        this.mActivity = activity;
        this.mShowTime = 5;
    }

    /**
     * Unlike loadAd, this skips the cheat-device check and Log.e calls, and a second pick of 3, 5
     * or any unknown number returns with no ad and no listener callback.
     */
    private void loadFallbackSplash(ViewGroup viewGroup) {
        int platform = ShowAdStrategy.getInstance().pickFallbackPlatform();
        String publisherId = ShowAdStrategy.getPublisherId(platform);
        // The publisher id depends only on the platform, while the placement id also depends on
        // the splash ad type value.
        String placementId = ShowAdStrategy.getPlacementId(platform, AdType.SPLASH.getTypeValue());
        switch (platform) {
            case 1:
                try {
                    loadDomobSplash(viewGroup, publisherId, placementId);
                    return;
                } catch (ClassNotFoundException e) {
                    // With no listener set, the missing-library failure is dropped without a
                    // trace.
                    if (this.mSplashAdListener != null) {
                        this.mSplashAdListener.onAdLoadFailed(new AdError(com.norsara.sdk.ads.ErrorCode.DOMOB_ERROR, AdLoader.getDomobMissingMessage()));
                        return;
                    }
                    return;
                }
            case 2:
                try {
                    loadAdwoSplash(publisherId);
                    return;
                } catch (ClassNotFoundException e) {
                    if (this.mSplashAdListener != null) {
                        this.mSplashAdListener.onAdLoadFailed(new AdError(com.norsara.sdk.ads.ErrorCode.ADWO_ERROR, AdUtils.getAdwoMissingMessage()));
                        return;
                    }
                    return;
                }
            case 3:
            default:
                return;
            case 4:
                try {
                    loadTencentSplash(viewGroup, publisherId, placementId);
                    return;
                } catch (ClassNotFoundException e) {
                    if (this.mSplashAdListener != null) {
                        this.mSplashAdListener.onAdLoadFailed(new AdError(com.norsara.sdk.ads.ErrorCode.TENCENT_ERROR, AdgardNativeLoader.getTencentMissingMessage()));
                        return;
                    }
                    return;
                }
        }
    }

    public void setTestMode(boolean testMode) {
        this.isTestMode = testMode;
    }

    /**
     * On a device CheatManager flags, this returns without telling the listener. Platforms 1, 2
     * and 4 load Domob, Adwo and Tencent, 3 and 5 defer to loadFallbackSplash, and any other number
     * does nothing.
     */
    public void loadAd(ViewGroup viewGroup) {
        if (CheatManager.getInstance().isCheatDevice()) {
            return;
        }
        // Both ids are looked up before the switch, even for cases 3 and 5, which ignore them and
        // let loadFallbackSplash fetch its own.
        int platform = ShowAdStrategy.getInstance().pickPlatform();
        String publisherId = ShowAdStrategy.getPublisherId(platform);
        String placementId = ShowAdStrategy.getPlacementId(platform, AdType.SPLASH.getTypeValue());
        switch (platform) {
            case 1:
                try {
                    loadDomobSplash(viewGroup, publisherId, placementId);
                    return;
                } catch (ClassNotFoundException e) {
                    if (this.mSplashAdListener != null) {
                        this.mSplashAdListener.onAdLoadFailed(new AdError(com.norsara.sdk.ads.ErrorCode.DOMOB_ERROR, AdLoader.getDomobMissingMessage()));
                    }
                    // The error is logged whether or not a listener is set, so a missing library
                    // still shows up in logcat.
                    Log.e("AdsGard", AdLoader.getDomobMissingMessage());
                    return;
                }
            case 2:
                try {
                    loadAdwoSplash(publisherId);
                    return;
                } catch (ClassNotFoundException e) {
                    if (this.mSplashAdListener != null) {
                        this.mSplashAdListener.onAdLoadFailed(new AdError(com.norsara.sdk.ads.ErrorCode.ADWO_ERROR, AdUtils.getAdwoMissingMessage()));
                    }
                    Log.e("AdsGard", AdUtils.getAdwoMissingMessage());
                    return;
                }
            case 3:
                loadFallbackSplash(viewGroup);
                return;
            case 4:
                try {
                    loadTencentSplash(viewGroup, publisherId, placementId);
                    return;
                } catch (ClassNotFoundException e) {
                    if (this.mSplashAdListener != null) {
                        this.mSplashAdListener.onAdLoadFailed(new AdError(com.norsara.sdk.ads.ErrorCode.TENCENT_ERROR, AdgardNativeLoader.getTencentMissingMessage()));
                    }
                    Log.e("AdsGard", AdgardNativeLoader.getTencentMissingMessage());
                    return;
                }
            case 5:
                loadFallbackSplash(viewGroup);
                return;
            default:
                return;
        }
    }

    public void setListener(SplashAdListener splashAdListener) {
        this.mSplashAdListener = splashAdListener;
    }

    private void loadDomobSplash(ViewGroup viewGroup, String publisherId, String placementId) throws ClassNotFoundException {
        // throws when the Domob SDK is not bundled
        Class.forName("cn.domob.android.ads.SplashAd");
        SplashAd splashAd = new SplashAd(this.mActivity, publisherId, placementId, SplashAd.SplashMode.SplashModeFullScreen);
        splashAd.setSplashAdListener(new DomobSplashListener(this));
        // Even with a 1 ms delay, the show task runs on a later turn of the Handler's queue, after
        // loadAd has returned.
        this.mHandler.postDelayed(new DomobSplashShowTask(this, splashAd, viewGroup), 1L);
        // The close delay counts from the load call, not from when the ad appears: the default 5
        // gives 5000 ms, and calling setShowTime afterwards does not move a task already posted.
        this.mHandler.postDelayed(new DomobSplashCloseTask(this, splashAd), this.mShowTime * 1000);
    }

    private void loadTencentSplash(ViewGroup viewGroup, String publisherId, String placementId) throws ClassNotFoundException {
        // throws when the Tencent SDK is not bundled
        Class.forName("com.qq.e.ads.splash.SplashAD");
        // No reference to the SplashAD is kept and no method is called on it; any outcome arrives
        // through TencentSplashListener, and mShowTime plays no part here.
        new SplashAD(this.mActivity, viewGroup, publisherId, placementId, new TencentSplashListener(this));
    }

    private void loadAdwoSplash(String publisherId) throws ClassNotFoundException {
        // throws when the Adwo SDK is not bundled
        Class.forName("com.sixth.adwoad.InterstitialAd");
        // isTestMode is read at this moment, so setTestMode after loadAd does not affect this
        // request.
        InterstitialAd interstitialAd = new InterstitialAd(this.mActivity, publisherId, this.isTestMode, null);
        interstitialAd.setDesireAdForm((byte) 1);
        interstitialAd.setDesireAdType((byte) 0);
        interstitialAd.setAdListener(new AdwoSplashListener(this, interstitialAd));
        // An exception from prepareAd is only printed; the listener is not told, so that load ends
        // without a callback.
        try {
            interstitialAd.prepareAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowTime(int showTime) {
        // Both bounds are inclusive: 3 and 10 are accepted, while 2 or 11 leave the previous
        // value, 5 by default, and log a warning.
        if (showTime >= MINI_SHOW_TIME && showTime <= MAX_SHOW_TIME) {
            this.mShowTime = showTime;
        } else {
            com.norsara.sdk.util.Log.w(TAG, String.format("show time must be in the range of [%d-%d]", MINI_SHOW_TIME, MAX_SHOW_TIME));
        }
    }
}
