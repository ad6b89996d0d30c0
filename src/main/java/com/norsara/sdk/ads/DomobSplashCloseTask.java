/*
 * Runnable that wraps a single call to close the Domob splash ad passed at construction.
 */
package com.norsara.sdk.ads;

import cn.domob.android.ads.SplashAd;

final class DomobSplashCloseTask implements Runnable
{
    private SplashAd domobSplashAd;
    
    DomobSplashCloseTask(AdsGardSplashAd host, SplashAd domobSplashAd)
    {
        this.domobSplashAd = domobSplashAd;
    }

	@Override
	public void run() {
		domobSplashAd.closeSplash();
	}
}
