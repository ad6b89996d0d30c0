/*
 * Runnable that splashes a ready Domob ad into the given container with the host's activity, or
 * else shows a short toast. Because Toast.makeText needs a Looper, it must run on such a thread,
 * such as the main thread.
 */
package com.norsara.sdk.ads;

import android.view.ViewGroup;
import android.widget.Toast;

import cn.domob.android.ads.SplashAd;

final class DomobSplashShowTask implements Runnable
{
    private AdsGardSplashAd splashHost;
    private SplashAd domobSplashAd;
    private ViewGroup container;
    
    DomobSplashShowTask(AdsGardSplashAd host, SplashAd domobSplash, ViewGroup adContainer)
    {
        splashHost = host;
        domobSplashAd = domobSplash;
        container = adContainer;
    }

	@Override
	public void run() {
		if (domobSplashAd.isSplashAdReady()) {
        	domobSplashAd.splash(splashHost.mActivity, container);
        }
        else {
        	Toast.makeText(splashHost.mActivity, "Splash ad is NOT ready.", Toast.LENGTH_SHORT).show();
        }
	}
}
