/*
 * Converts each Tencent native batch into NativeAd objects carrying text, images, app score and
 * download count, each linked to its data through a TencentNativeInteraction, and gives the list
 * to NativeAdManager. Both per-ad errors and a no-ad result become TENCENT_ERROR on the manager.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

//腾讯信息流
final class TencentNativeListener implements NativeAD.NativeAdListener
{
    private NativeAdManager nativeManager;
    
    TencentNativeListener(NativeAdManager nativeManager)
    {
        this.nativeManager = nativeManager;
    }

    public final void onADError(final NativeADDataRef adData, final int errorCode)
    {
        // The failing ad's data is dropped and only its code reaches the message, as in
        // "ErrorCode=12".
        nativeManager.notifyAdErrorOnUiThread(new AdError(ErrorCode.TENCENT_ERROR, "ErrorCode=" + errorCode));
    }

    public final void onADLoaded(final List<NativeADDataRef> dataRefs)
    {
        final List<NativeAd> nativeAds = new ArrayList<NativeAd>();
        int idx = 0;
        // An empty batch still reaches the manager as an empty list, not as an error.
        for (int count = dataRefs.size(); idx < count; idx++) {
        	NativeADDataRef dataRef = dataRefs.get(idx);
            NativeAd  nativeAd = new NativeAd(nativeManager.mActivity, 4);
            nativeAd.setTitle(dataRef.getTitle());
            nativeAd.setDesc(dataRef.getDesc());
            nativeAd.setIconUrl(dataRef.getIconUrl());
            nativeAd.setImgUrl(dataRef.getImgUrl());
            nativeAd.setStar(dataRef.getAPPScore());
            nativeAd.setDownloadCount(dataRef.getDownloadCount());
            nativeAd.setAdInteraction(new TencentNativeInteraction(this, dataRef));

            nativeAds.add(nativeAd);

        }
        nativeManager.notifyAdLoadedOnUiThread(nativeAds);
    }

    public final void onADStatusChanged(final NativeADDataRef adData)
    {
        
    }

    public final void onNoAD(final int errorCode)
    {
        // The message is fixed; errorCode is not included.
        nativeManager.notifyAdErrorOnUiThread(new AdError(ErrorCode.TENCENT_ERROR, "no ad return"));
    }
}
