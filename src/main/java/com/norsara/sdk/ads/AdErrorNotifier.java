/*
 * Runnable that, when run, hands the stored AdError to the manager's native ad listener, and does
 * nothing if no listener is set.
 */
package com.norsara.sdk.ads;

import com.norsara.sdk.ads.api.AdError;

final class AdErrorNotifier implements Runnable
{
	private AdError error;
	private NativeAdManager manager;

	AdErrorNotifier(NativeAdManager manager, AdError error)
	{
		this.manager = manager;
		this.error = error;
	}

	public final void run()
	{
		if (this.manager.mNativeAdListener != null)
			this.manager.mNativeAdListener.onAdError(this.error);
	}
}
