/*
 * Container view that shows one banner from whichever ad network the strategy picks. loadAd skips
 * cheat devices, then asks ShowAdStrategy for a platform code and that platform's publisher and
 * banner placement ids. It calls the matching loader, which builds the network's banner, attaches
 * an adapter listener that wraps this view, and adds the banner as a horizontally centered child.
 * When a network SDK is not bundled, the view reports onAdLoadFailed and logs a line instead of
 * crashing. The ad count, refresh interval and test flag are read during loadAd, so set them
 * before calling it.
 */
package com.norsara.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.domob.android.ads.AdView;

import com.norsara.sdk.ads.adgard.AdLoader;
import com.norsara.sdk.ads.adgard.AdUtils;
import com.norsara.sdk.ads.adgard.AdgardInterstitialAd;
import com.norsara.sdk.ads.adgard.AdgardNativeLoader;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.ads.api.listeners.BannerAdListener;
import com.norsara.sdk.ads.cheat.CheatManager;
import com.norsara.sdk.ads.strategy.ShowAdStrategy;
import com.norsara.sdk.util.DensityUtils;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.BannerRollAnimation;
import com.sixth.adwoad.AdwoAdView;

public class AdsGardBannerView extends RelativeLayout
{
	/**
	 * May stay null; every failure path in loadAd checks it before calling onAdLoadFailed.
	 */
	BannerAdListener bannerAdListener;
	/**
	 * Passed as the slot to the in-house banner only; the other networks never read it.
	 */
	private int mAdCount = 1;
	/**
	 * Kept so onDestroy can destroy the Tencent banner; no reference is kept to the other
	 * networks' views.
	 */
	private BannerView mTencentBanner;
	/**
	 * Refresh period in seconds, read at load time by the Adwo, InMobi, Tencent and in-house
	 * banners; Domob only gets setRefreshable(true).
	 */
	private int mRefreshInterval = DEFAULT_REFRESH_INTERVAL;
	/**
	 * Read only by the Adwo loader.
	 */
	private boolean isTestMode;
	private static final String TAG = "BannerView";
	private static final int DEFAULT_REFRESH_INTERVAL = 60;

	public AdsGardBannerView(Activity activity)
	{
		super(activity, null);
	}

	/**
	 * A non-Activity context throws IllegalArgumentException, which loadAd does not catch. The
	 * load starts before the banner view is attached.
	 */
	final void loadAdgardBannerView(String publisherId, String appId, String devToken)
	{
		Context context = getContext();
		if (!(context instanceof Activity))
			throw new IllegalArgumentException(
					"You should pass Activity in constructor BannerView(Activity)");
		com.norsara.sdk.ads.adgard.BannerView bannerView = new com.norsara.sdk.ads.adgard.BannerView(
				(Activity) context, publisherId, appId, devToken);
		bannerView.setListener(new AdsGardBannerListener(this));
		bannerView.setSlot(this.mAdCount);
		bannerView.setRefreshSeconds(this.mRefreshInterval);
		bannerView.loadAd();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerView.setLayoutParams(layoutParams);
		addView(bannerView);
	}

	private void loadAdwoBannerView(String publisherId) throws ClassNotFoundException
	{
		// Fails with ClassNotFoundException when the Adwo SDK is not bundled
		Class.forName("com.sixth.adwoad.AdwoAdView");
		AdwoAdView adwoAdView = new AdwoAdView(getContext(), publisherId, this.isTestMode, this.mRefreshInterval);
		adwoAdView.setListener(new AdwoBannerListener(this));
		adwoAdView.setBannerMatchScreenWidth(true);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adwoAdView.setLayoutParams(layoutParams);
		addView(adwoAdView);
	}

	/**
	 * The Activity check runs before the class probe, so a wrong context throws
	 * IllegalArgumentException even when Domob is absent.
	 */
	private void loadDomobBannerAd(String publisherId, String placementId) throws ClassNotFoundException
	{
		Context context = getContext();
		if (!(context instanceof Activity))
			throw new IllegalArgumentException(
					"You should pass Activity in constructor BannerView(Activity)");
		Activity activity = (Activity) context;
		// Probing the class first turns a missing Domob SDK into a ClassNotFoundException, which
		// loadAd catches and reports.
		Class.forName("cn.domob.android.ads.AdView");
		AdView adView = new AdView(activity, publisherId, placementId);
		adView.setAdEventListener(new DomobBannerListener(this));
		// Fixed 320x50 size; no interval is passed, so Domob decides when to refresh.
		adView.setAdSize("320x50");
		adView.setRefreshable(true);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adView.setLayoutParams(layoutParams);
		addView(adView);
	}

	/**
	 * No Activity check here; the plain view context is used. InMobiSdk.init is called with the
	 * publisher id on every load, before the banner is created.
	 */
	private void loadInmobBanner(String publisherId, long placementId) throws ClassNotFoundException
	{
		Context context = getContext();
		Class.forName("com.inmobi.sdk.InMobiSdk");
		Class.forName("com.inmobi.ads.InMobiBanner");
		InMobiSdk.init(context, publisherId);
		InMobiBanner inMobiBanner = new InMobiBanner(context, placementId);
		inMobiBanner.setListener(new InMobiBannerListener(this));
		inMobiBanner.setBannerSize(320, 50);
		inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_ALPHA);
		inMobiBanner.setEnableAutoRefresh(true);
		inMobiBanner.setRefreshInterval(this.mRefreshInterval);
		inMobiBanner.load(getContext());
		// The height is pinned to 50 dp converted to pixels, to match setBannerSize(320, 50); the
		// other banners wrap their content.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(50));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		inMobiBanner.setLayoutParams(layoutParams);
		addView(inMobiBanner);
	}

	/**
	 * The banner is stored in mTencentBanner so onDestroy can release it. A second load replaces
	 * the reference, so only the newest Tencent banner is destroyed.
	 */
	private void loadTencentBannerAd(String publisherId, String placementId) throws ClassNotFoundException
	{
		Context context = getContext();
		if (!(context instanceof Activity))
			throw new IllegalArgumentException(
					"You should pass Activity in constructor BannerView(Activity)");
		Activity activity = (Activity) context;
		Class.forName("com.qq.e.ads.banner.BannerView");
		this.mTencentBanner = new BannerView(activity, ADSize.BANNER, publisherId, placementId);
		this.mTencentBanner.setADListener(new TencentBannerListener(this));
		this.mTencentBanner.setShowClose(true);
		this.mTencentBanner.setRollAnimation(BannerRollAnimation.Default);
		this.mTencentBanner.setRefresh(this.mRefreshInterval);
		this.mTencentBanner.loadAD();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.mTencentBanner.setLayoutParams(layoutParams);
		addView(this.mTencentBanner);
	}

	/**
	 * Returns silently on a cheat device, with no listener callback. Platform codes map 1 to
	 * Domob, 2 to Adwo, 3 to InMobi, 4 to Tencent and 5 to the in-house banner; any other code
	 * loads nothing. Each call adds a new child view.
	 */
	public void loadAd()
	{
		if (CheatManager.getInstance().isCheatDevice())
			return;
		int platform = ShowAdStrategy.getInstance().pickPlatform();
		String publisherId = ShowAdStrategy.getInstance().getPublisherId(platform);
		String placementId = ShowAdStrategy.getInstance().getPlacementId(platform, AdType.BANNER.getTypeValue());
		switch (platform)
		{
		case 1:
			try
			{
				loadDomobBannerAd(publisherId, placementId);
			}
			catch (ClassNotFoundException e)
			{
				if (this.bannerAdListener != null)
					this.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.DOMOB_ERROR,
							AdLoader.getDomobMissingMessage()));
				Log.e("AdsGard", AdLoader.getDomobMissingMessage());
			}
			break;
		case 2:
			try
			{
				loadAdwoBannerView(publisherId);
			}
			catch (ClassNotFoundException e)
			{
				if (this.bannerAdListener != null)
					this.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.ADWO_ERROR,
							AdUtils.getAdwoMissingMessage()));
				Log.e("AdsGard", AdUtils.getAdwoMissingMessage());
			}
			break;
		case 3:
			// InMobi placement ids are numeric
			if (!TextUtils.isEmpty(placementId) && TextUtils.isDigitsOnly(placementId))
			{
				try
				{
					loadInmobBanner(publisherId, Long.parseLong(placementId));
				}
				catch (ClassNotFoundException e)
				{
					if (this.bannerAdListener != null)
						this.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.INMOBI_ERROR,
								AdgardInterstitialAd.getInmobiMissingMessage()));
					Log.e("AdsGard", AdgardInterstitialAd.getInmobiMissingMessage());
				}
			}
			// Reached with nothing loaded and no callback when the placement id is empty or
			// contains a non-digit, such as "12a".
			break;
		case 4:
			try
			{
				loadTencentBannerAd(publisherId, placementId);
			}
			catch (ClassNotFoundException e)
			{
				if (this.bannerAdListener != null)
					this.bannerAdListener.onAdLoadFailed(new AdError(ErrorCode.TENCENT_ERROR,
							AdgardNativeLoader.getTencentMissingMessage()));
				Log.e("AdsGard", AdgardNativeLoader.getTencentMissingMessage());
			}
			break;
		case 5:
			// The in-house banner ignores the strategy's ids and uses the ones stored by
			// AdSDK.init.
			loadAdgardBannerView(AdSDK.publisherId(), AdSDK.appId(), AdSDK.devToken());
			break;
		default:
			break;
		}
	}

	/**
	 * Only the Tencent banner is destroyed here.
	 */
	public void onDestroy()
	{
		if (this.mTencentBanner != null)
			this.mTencentBanner.destroy();
	}

	/**
	 * Takes effect only on the next loadAd; a banner that is already loaded keeps its slot.
	 */
	public void setAdCount(int adCount)
	{
		this.mAdCount = adCount;
	}

	public void setAdListener(BannerAdListener bannerAdListener)
	{
		this.bannerAdListener = bannerAdListener;
	}

	/**
	 * In seconds, and read only when a banner is built, so set it before loadAd.
	 */
	public void setRefreshInterval(int refreshInterval)
	{
		this.mRefreshInterval = refreshInterval;
	}

	public void setTestMode(boolean testMode)
	{
		this.isTestMode = testMode;
	}
}
