/*
 * Wraps each successful InMobi native load as a single NativeAd, copying the title, description,
 * icon URL and rating, and links clicks through an InmobiNativeInteraction. It then hands the
 * one-element list to NativeAdManager and raises the stored InMobi request count. Failures reach
 * the manager as INMOBI_ERROR, and other callbacks are ignored.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.util.ArrayList;
import java.util.List;

final class InmobiNativeListener implements InMobiNative.NativeAdListener
{
    private NativeAdManager nativeManager;

    InmobiNativeListener(NativeAdManager nativeManager)
    {
        this.nativeManager = nativeManager;
    }

	@Override
	public void onAdClicked(InMobiNative inmobiNative) {
		
	}

	@Override
	public void onAdFullScreenDismissed(InMobiNative inmobiNative) {
		
	}

	@Override
	public void onAdFullScreenDisplayed(InMobiNative inmobiNative) {
		
	}

	@Override
	public void onAdImpressed(InMobiNative inmobiNative) {
		
	}

	@Override
	public void onAdLoadFailed(InMobiNative inmobiNative, InMobiAdRequestStatus status) {
		// The message is the status code's enum name followed by the InMobi message in brackets,
		// so a code named X with message "m" gives "X(m)".
		nativeManager.notifyAdErrorOnUiThread(new AdError(ErrorCode.INMOBI_ERROR, status.getStatusCode().name() + "(" + status.getMessage() + ")"));
	}

	@Override
	public void onAdLoadSucceeded(InMobiNative inmobiNative) {
		final List<NativeAd> nativeAds = new ArrayList<NativeAd>();
		NativeAd nativeAd = new NativeAd(nativeManager.mActivity, 3);
		nativeAd.setTitle(inmobiNative.getAdTitle());
		nativeAd.setDesc(inmobiNative.getAdDescription());
		nativeAd.setIconUrl(inmobiNative.getAdIconUrl());
		inmobiNative.getCustomAdContent();
		nativeAd.setStar(inmobiNative.getAdRating());
		nativeAd.setAdInteraction(new InmobiNativeInteraction(this, inmobiNative));
		nativeAds.add(nativeAd);
		// The manager always receives a list, here of exactly one ad.
		nativeManager.notifyAdLoadedOnUiThread(nativeAds);	
		AdPrefs.setInmobiRequestTimes(AdPrefs.getInmobiRequestTimes() + 1);
	}

	@Override
	public void onMediaPlaybackComplete(InMobiNative inmobiNative) {
		
	}

	@Override
	public void onUserWillLeaveApplication(InMobiNative inmobiNative) {
		
	}
}
