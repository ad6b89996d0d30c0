package com.norsara.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * The native listeners pass an instance of this to NativeAd.setAdInteraction, one for each ad.
 */
public abstract interface NativeAdInteraction
{
	//由对应信息流广告实现类实现处理信息流广告点击响应
	public abstract void handleClick(View view);

	//由对应信息流广告实现类实现处理信息流广告曝光响应
	public abstract void handleExposure(ViewGroup container);
}
