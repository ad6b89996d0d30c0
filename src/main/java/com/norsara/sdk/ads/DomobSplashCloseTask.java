package com.norsara.sdk.ads;

import cn.domob.android.ads.SplashAd;

/**
 * Runnable that closes the given Domob splash ad.
 */
final class DomobSplashCloseTask implements Runnable
{
    private SplashAd domobSplashAd;
    
    DomobSplashCloseTask(AdsGardSplashAd host, SplashAd domobSplashAd2)
    {
        domobSplashAd = domobSplashAd2;
    }

	@Override
	public void run() {
		domobSplashAd.closeSplash();
	}
}
