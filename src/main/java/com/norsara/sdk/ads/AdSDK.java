/*
 * Static entry point that sets up the ad SDK. init stores the publisher, app and developer-token
 * ids in static fields, then starts the preference store, loader, strategy, tracker, image cache,
 * device check and platform manager in turn. Last, it logs an error for each third-party manifest
 * component that is absent. The views read the stored ids through the static getters when the
 * strategy picks the in-house platform, so init must run before any ad view loads. exit releases
 * only the device-check manager.
 */
package com.norsara.sdk.ads;

import android.app.Activity;

import com.norsara.sdk.ads.cheat.CheatManager;
import com.norsara.sdk.ads.strategy.PlatformManager;
import com.norsara.sdk.ads.strategy.ShowAdStrategy;
import com.norsara.sdk.ads.strategy.StrategyManager;
import com.norsara.sdk.ads.adgard.AdLoader;
import com.norsara.sdk.ads.adgard.AdUtils;
import com.norsara.sdk.ads.tracking.AdTracker;
import com.norsara.sdk.util.Log;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class AdSDK
{
	/**
	 * Set only by init, so until then this field and the two below are null, and appId(),
	 * devToken() and publisherId() return null.
	 */
	private static String sdkAppId;
	private static String sdkDevToken;
	private static String sdkPublisherId;

	public static String appId()
	{
		return sdkAppId;
	}

	public static String devToken()
	{
		return sdkDevToken;
	}

	/**
	 * Releases only the CheatManager singleton; the tracker, image loader and other services
	 * started by init are not stopped here.
	 */
	public static void exit()
	{
		CheatManager.getInstance().release();
	}

	/**
	 * Log.init runs first, with the test-mode flag from AdsGardConfig, so every later step can
	 * log. The strategy manager is built from the same publisher and app ids stored here.
	 * resetDailyCounters is called on every init, so a second init call reaches it again.
	 */
	public static void init(Activity activity, String publisherId, String appId, String devToken)
	{
		Log.init(activity, AdsGardConfig.isTestMode());
		android.util.Log.i("AdsGard", String.format("=== Initializing AdsGard[%s] ===", new Object[] { version() }));
		sdkPublisherId = publisherId;
		sdkAppId = appId;
		sdkDevToken = devToken;
		AdPrefs.init(activity);
		AdLoader.init(activity);
		StrategyManager.getInstance().getOrCreate(activity, publisherId, appId);
		AdTracker.getInstance().start();
		ShowAdStrategy.getInstance().resetDailyCounters();
		// Image cache budget: 3 threads at priority 3, below Thread's normal 5, with 2 MB (2097152
		// bytes) in memory. On disc the limit is 50 MB (52428800 bytes) and at most 100 files.
		// LIFO serves the newest request first, and downloads time out after 5 s to connect and 30
		// s to read.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity)
				.threadPoolSize(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE)
				.threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2097152)).memoryCacheSize(2097152)
				.discCacheSize(52428800).discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(activity, BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT, 30000)).writeDebugLogs().build());
		// Every loadAd in the ad views first asks this manager isCheatDevice. When it answers yes,
		// loadAd returns without loading anything or calling a listener.
		CheatManager.init(activity);
		PlatformManager.getInstance().init(activity);
		// Warn about third-party components missing from the host app's manifest
		if (!AdUtils.isActivityRegistered(activity, "cn.domob.android.ads.DmActivity"))
			android.util.Log.e("AdsGard",
					String.format("Integration Error: Domob Component \"%s\" not found in AndroidManifest.xml",
							new Object[] { "cn.domob.android.ads.DmActivity" }));
		if (!AdUtils.isActivityRegistered(activity, "com.inmobi.rendering.InMobiAdActivity"))
			android.util.Log.e("AdsGard",
					String.format("Integration Error: Inmobi Component \"%s\" not found in AndroidManifest.xml",
							new Object[] { "com.inmobi.rendering.InMobiAdActivity" }));
		// Services and receivers are checked with their own helpers, separate from activities.
		// None of these checks throws or stops init; a missing component only writes an error line
		// under the AdsGard tag.
		if (!AdUtils.isServiceRegistered(activity,
				"com.inmobi.signals.activityrecognition.ActivityRecognitionManager"))
			android.util.Log.e("AdsGard", String.format(
					"Integration Error: Inmobi Component \"%s\" not found in AndroidManifest.xml", new Object[] {
							"com.inmobi.signals.activityrecognition.ActivityRecognitionManager" }));
		if (!AdUtils.isReceiverRegistered(activity,
				"com.inmobi.commons.core.utilities.uid.ImIdShareBroadCastReceiver"))
			android.util.Log.e("AdsGard", String.format(
					"Integration Error: Inmobi Component \"%s\" not found in AndroidManifest.xml", new Object[] {
							"com.inmobi.commons.core.utilities.uid.ImIdShareBroadCastReceiver" }));
		if (!AdUtils.isActivityRegistered(activity, "com.qq.e.ads.ADActivity"))
			android.util.Log.e("AdsGard",
					String.format("Integration Error: Tencent Component \"%s\" not found in AndroidManifest.xml",
							new Object[] { "com.qq.e.ads.ADActivity" }));
		if (!AdUtils.isServiceRegistered(activity, "com.qq.e.comm.DownloadService"))
			android.util.Log.e("AdsGard",
					String.format("Integration Error: Tencent Component \"%s\" not found in AndroidManifest.xml",
							new Object[] { "com.qq.e.comm.DownloadService" }));
	}

	public static String publisherId()
	{
		return sdkPublisherId;
	}

	/**
	 * Fixed version string, printed in the init log line.
	 */
	public static String version()
	{
		return "1.0.0";
	}
}
