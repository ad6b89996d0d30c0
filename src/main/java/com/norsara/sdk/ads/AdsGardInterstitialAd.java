/*
 * Loads one interstitial from the network the strategy picks and shows it later. loadAd records
 * the chosen platform code in currentPlatform and builds that network's ad with an adapter
 * listener that wraps this object. isReady and show then dispatch on the same code to the object
 * kept for that network. Call loadAd, then isReady, then show. Before any loadAd the code is 0, so
 * isReady returns false and show does nothing. A network SDK that is not bundled turns into an
 * onAdLoadFailed callback.
 */
package com.norsara.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.ads.api.listeners.InterstitalAdListener;
import com.norsara.sdk.ads.cheat.CheatManager;
import com.norsara.sdk.ads.strategy.ShowAdStrategy;
import com.norsara.sdk.ads.adgard.AdLoader;
import com.norsara.sdk.ads.adgard.AdUtils;
import com.norsara.sdk.ads.adgard.AdgardInterstitialAd;
import com.norsara.sdk.ads.adgard.AdgardNativeLoader;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.sixth.adwoad.InterstitialAd;

public class AdsGardInterstitialAd extends RelativeLayout {
	InterstitalAdListener interstitalAdListener;
	private boolean isTestMode;
	/**
	 * Platform code from the last loadAd. A new loadAd replaces it, so an ad loaded earlier on
	 * another network can no longer be shown.
	 */
	private int currentPlatform;
	private static final String TAG = "InterstitialAd";
	private InterstitialAd interstitialAdAdwo = null;
	private cn.domob.android.ads.InterstitialAd interstitialAdDomob = null;
	/**
	 * isReady reports this flag for platform 2. Apart from its initializer this class never
	 * assigns it, and it is package-visible.
	 */
	boolean isAdwoReady = false;
	InMobiInterstitial interstitialAdInmobi = null;
	AdgardInterstitialAd interstitialAdAdsGard = null;
	private InterstitialAD interstitialAD = null;
	/**
	 * Plays the same role as isAdwoReady, for platform 4.
	 */
	boolean isTencentReady = false;

	public AdsGardInterstitialAd(Activity activity) {
		super(activity);
	}

	/**
	 * Uses the ids passed in, which loadAd takes from AdSDK.init. A non-Activity context throws
	 * IllegalArgumentException, which loadAd does not catch.
	 */
	private void loadAdsgardIntersitialAd(String publisherId,
			String appId, String devToken) {
		Context context = getContext();
		if (!(context instanceof Activity))
			throw new IllegalArgumentException(
					"You should pass Activity in constructor InterstitialAd(Activity)");
		this.interstitialAdAdsGard = new AdgardInterstitialAd(
				(Activity) context, publisherId, appId,
				devToken);
		this.interstitialAdAdsGard.setListener(new AdsGardInterstitialListener(
				this));
		this.interstitialAdAdsGard.load();
	}

	private void loadAdwoInterstitialAd(String publisherId)
			throws ClassNotFoundException {
		// Fails with ClassNotFoundException when the Adwo SDK is not bundled
		Class.forName("com.sixth.adwoad.InterstitialAd");
		this.interstitialAdAdwo = new InterstitialAd(getContext(), publisherId, this.isTestMode, null);
		this.interstitialAdAdwo.setDesireAdForm((byte) 0);
		this.interstitialAdAdwo.setDesireAdType((byte) 0);
		this.interstitialAdAdwo.setAdListener(new AdwoInterstitialListener(
				this));
		// prepareAd only starts the load; the ad appears later, when show() calls displayAd.
		this.interstitialAdAdwo.prepareAd();
	}

	private void loadDomobInterstitalAd(String publisherId,
			String placementId) throws ClassNotFoundException {
		Context context = getContext();
		if (!(context instanceof Activity))
			throw new IllegalArgumentException(
					"You should pass Activity in constructor InterstitialAd(Activity)");
		Activity activity = (Activity) context;
		// The class probe comes after the Activity check, so a missing Domob SDK is reported only
		// when the context is an Activity.
		Class.forName("cn.domob.android.ads.InterstitialAd");
		this.interstitialAdDomob = new cn.domob.android.ads.InterstitialAd(activity,
				publisherId, placementId);
		this.interstitialAdDomob.setInterstitialAdListener(
				new DomobInterstitialListener(this));
		this.interstitialAdDomob.loadInterstitialAd();
	}

	private void loadInmobiInterstitialAd(String publisherId, long placementId)
			throws ClassNotFoundException {
		Context context = getContext();
		Class.forName("com.inmobi.sdk.InMobiSdk");
		Class.forName("com.inmobi.ads.InMobiInterstitial");
		// InMobiSdk.init runs on every load, before the interstitial is built with the listener
		// passed to its constructor.
		InMobiSdk.init(getContext(), publisherId);
		this.interstitialAdInmobi = new InMobiInterstitial(context,
				placementId, new InmobiInterstitialListener(this));

		this.interstitialAdInmobi.load();
	}

	private void loadTencentInterstitialAd(String publisherId,
			String placementId) throws ClassNotFoundException {
		Context context = getContext();
		if (!(context instanceof Activity))
			throw new IllegalArgumentException(
					"You should pass Activity in constructor InterstitialAd(Activity)");
		Activity activity = (Activity) context;
		Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
		this.interstitialAD = new InterstitialAD(activity, publisherId,
				placementId);
		this.interstitialAD
				.setADListener(new TencentInterstitialListener(this));
		// This call only loads the ad; show() later opens it with showAsPopupWindow.
		this.interstitialAD.loadAD();
	}

	/**
	 * For Domob, InMobi and in-house ads, readiness comes from the stored ad object; for Adwo and
	 * Tencent it comes from the flags. A null ad or an unknown code gives false.
	 */
	public boolean isReady() {
		boolean ready = false;
		switch (this.currentPlatform) {
		case 2:
			ready = this.isAdwoReady;
			break;
		case 1:
			if ((this.interstitialAdDomob == null)
					|| (!this.interstitialAdDomob.isInterstitialAdReady()))
				break;
			ready = true;
			break;
		case 3:
			if ((this.interstitialAdInmobi == null)
					|| (!this.interstitialAdInmobi.isReady()))
				break;
			ready = true;
			break;
		case 5:
			if ((this.interstitialAdAdsGard == null)
					|| (!this.interstitialAdAdsGard.isReady()))
				break;
			ready = true;
			break;
		case 4:
			ready = this.isTencentReady;
		}
		return ready;
	}

	/**
	 * Returns silently on a cheat device and leaves currentPlatform unchanged. Codes map 1 to
	 * Domob, 2 to Adwo, 3 to InMobi, 4 to Tencent and 5 to in-house. Any other code loads nothing
	 * but is still stored, so isReady stays false.
	 */
	public void loadAd() {
		if (CheatManager.getInstance().isCheatDevice())
			return;
		int platform = ShowAdStrategy.getInstance().pickPlatform();
		this.currentPlatform = platform;
		String publisherId = ShowAdStrategy.getInstance().getPublisherId(platform);
		String placementId = ShowAdStrategy.getInstance().getPlacementId(platform,
				AdType.INTERSTITIAL.getTypeValue());
		switch (platform) {
		case 1:
			try {
				loadDomobInterstitalAd(publisherId, placementId);
			} catch (ClassNotFoundException e) {
				if (this.interstitalAdListener != null) {
					this.interstitalAdListener.onAdLoadFailed(new AdError(
							ErrorCode.DOMOB_ERROR, AdLoader.getDomobMissingMessage()));
				}
				Log.e("AdsGard", AdLoader.getDomobMissingMessage());
			}
			break;
		case 2:
			try {
				loadAdwoInterstitialAd(publisherId);
			} catch (ClassNotFoundException e) {
				if (this.interstitalAdListener != null) {
					this.interstitalAdListener.onAdLoadFailed(new AdError(
							ErrorCode.ADWO_ERROR, AdUtils
									.getAdwoMissingMessage()));
				}
				Log.e("AdsGard", AdUtils.getAdwoMissingMessage());
			}
			break;
		case 3:
			// InMobi placement ids are numeric
			if (!TextUtils.isEmpty(placementId) && TextUtils.isDigitsOnly(placementId)) {
				try {
					loadInmobiInterstitialAd(publisherId, Long.parseLong(placementId));
				} catch (ClassNotFoundException e) {
					if (this.interstitalAdListener != null) {
						this.interstitalAdListener.onAdLoadFailed(new AdError(
								ErrorCode.INMOBI_ERROR, AdgardInterstitialAd
										.getInmobiMissingMessage()));
					}
					Log.e("AdsGard", AdgardInterstitialAd.getInmobiMissingMessage());
				}
			}
			// Reached with no ad and no callback when the InMobi placement id is empty or not all
			// digits. currentPlatform is already 3, so isReady returns false.
			break;
		case 4:
			try {
				loadTencentInterstitialAd(publisherId, placementId);
			} catch (ClassNotFoundException e) {
				if (this.interstitalAdListener != null) {
					this.interstitalAdListener.onAdLoadFailed(new AdError(
							ErrorCode.TENCENT_ERROR, AdgardNativeLoader
									.getTencentMissingMessage()));
				}
				Log.e("AdsGard", AdgardNativeLoader.getTencentMissingMessage());
			}
			break;
		case 5:
			// The in-house ad ignores the strategy's ids and uses the ones stored by AdSDK.init.
			loadAdsgardIntersitialAd(AdSDK.publisherId(), AdSDK.appId(),
					AdSDK.devToken());
			break;
		default:
			break;
		}
	}

	/**
	 * May stay null; each failure path checks it before calling onAdLoadFailed.
	 */
	public void setListener(InterstitalAdListener interstitalAdListener) {
		this.interstitalAdListener = interstitalAdListener;
	}

	/**
	 * Read only by the Adwo loader, so set it before loadAd.
	 */
	public void setTestMode(boolean isTestMode) {
		this.isTestMode = isTestMode;
	}

	/**
	 * Does nothing when the ad for the current platform was never built. It does not consult
	 * isReady, so callers check that first.
	 */
	public void show() {
		switch (this.currentPlatform) {
		case 2:
			if (this.interstitialAdAdwo != null) {
				this.interstitialAdAdwo.displayAd();
			}
			break;
		case 1:
			if (this.interstitialAdDomob != null) {
				this.interstitialAdDomob.showInterstitialAd(getContext());
			}
			break;
		case 3:
			if (this.interstitialAdInmobi != null) {
				this.interstitialAdInmobi.show();
			}
			break;
		case 5:
			if (this.interstitialAdAdsGard != null) {
				this.interstitialAdAdsGard.show();
			}
			break;
		case 4:
			if (this.interstitialAD != null) {
				this.interstitialAD.showAsPopupWindow();
			}
			break;
		}
	}
}
