/*
 * Handles InMobi interstitial callbacks for AdsGardInterstitialAd. A successful load stores the
 * loaded interstitial on the host before its listener hears of it, and a failed load is passed on
 * as INMOBI_ERROR with the status message. Each display raises the stored InMobi request count,
 * and the remaining callbacks, including rewards and interaction, are left empty.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.Log;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

final class InmobiInterstitialListener implements com.inmobi.ads.InMobiInterstitial.InterstitialAdListener2
{
    private AdsGardInterstitialAd interstitialAd;
    
    InmobiInterstitialListener(AdsGardInterstitialAd interstitialAd)
    {
        this.interstitialAd = interstitialAd;
    }

	@Override
	public void onAdDismissed(InMobiInterstitial interstitial) {
		
	}

	@Override
	public void onAdDisplayFailed(InMobiInterstitial interstitial) {
		
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial interstitial) {
		// The count goes up on display, so a loaded interstitial that is never shown adds nothing.
		AdPrefs.setInmobiRequestTimes(AdPrefs.getInmobiRequestTimes() + 1);
	}

	@Override
	public void onAdInteraction(InMobiInterstitial interstitial,
			Map<Object, Object> params) {
		
	}

	@Override
	public void onAdLoadFailed(InMobiInterstitial interstitial,
			InMobiAdRequestStatus status) {
		Log.e("InmobBanner", "onAdLoadFailed " + status.getStatusCode() + " " + status.getMessage());
        if (interstitialAd.interstitalAdListener != null)
        {
            // The status code is only logged; the listener receives just the message.
            interstitialAd.interstitalAdListener.onAdLoadFailed(new AdError(ErrorCode.INMOBI_ERROR, status.getMessage()));
        }
	}

	@Override
	public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
		// The interstitial is stored first, so a listener that shows the ad from onAdLoaded finds
		// it on the host.
		interstitialAd.interstitialAdInmobi = interstitial;
        if (interstitialAd.interstitalAdListener != null)
        {
            interstitialAd.interstitalAdListener.onAdLoaded();
        }
	}

	@Override
	public void onAdReceived(InMobiInterstitial interstitial) {
		
	}

	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial interstitial,
			Map<Object, Object> rewards) {
		
	}

	@Override
	public void onAdWillDisplay(InMobiInterstitial interstitial) {
		
	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial interstitial) {
		
	}
}
