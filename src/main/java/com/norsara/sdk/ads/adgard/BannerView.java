/*
 * A banner view that sizes a white container to a 320:50 strip of the screen width, shows one ad
 * image at a time and opens the ad's click URL on tap. loadAd asks AdLoader for banner ads through
 * AdRequestCallback. showFirstAd, showNextAd and showCurrentAd walk the package-visible ads list
 * and index, handing each image to ImageLoader with ImageLoadCallback. The view starts GONE.
 * Attaching registers a connectivity receiver, and detaching unregisters it and drops pending
 * handler messages, so the two must pair.
 */
package com.norsara.sdk.ads.adgard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.norsara.sdk.ads.AdType;
import com.norsara.sdk.ads.ErrorCode;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.ads.report.AdReporter;
import com.norsara.sdk.util.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

	private FrameLayout container;

	private TextView errorTextView;

	private ImageView imageView;

	private int screenWidth;

	private int screenHeight;

	BannerListener listener;

	boolean networkAvailable;

	private String appId;

	private String publisherId;

	private String devToken;

	/**
	 * 当前显示的广告索引
	 */
	int index;

	/**
	 * 显示的广告
	 */
	List<AdUtils> ads = new ArrayList<AdUtils>();

	private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(
			this);

	/**
	 * The display options hand this handler to ImageLoader, and showCurrentAd queues 1002 on it
	 * for offline retries.
	 */
	Handler handler = new MessageHandler(this);

	private OnClickListener clickListener = new ClickListener(this);

	/**
	 * AdLoader.load receives the slot on each request, so setSlot affects only later loads.
	 */
	private int slot = 1;

	/**
	 * The default is 60; setRefreshSeconds stores any value without a range check.
	 */
	int refreshSeconds = 60;

	AdLoader adLoader = AdLoader.getInstance();

	/**
	 * Only the four-argument constructor calls this one; it passes a null AttributeSet and style
	 * 0.
	 */
	private BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		container = new FrameLayout(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		container.setLayoutParams(lp);
		container.setBackgroundColor(Color.WHITE);

		errorTextView = new TextView(getContext());
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10), 0);
		lp.gravity = Gravity.CENTER_VERTICAL;
		errorTextView.setTextColor(Color.RED);
		errorTextView.setEllipsize(TruncateAt.END);
		errorTextView.setLayoutParams(lp);
		errorTextView.setGravity(Gravity.CENTER);
		errorTextView.setMaxLines(2);

		container.addView(errorTextView);

		imageView = new ImageView(getContext());
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.TOP;
		imageView.setLayoutParams(lp);
		imageView.setOnClickListener(clickListener);
		imageView.setScaleType(ScaleType.FIT_XY);
		container.addView(imageView);

		readScreenSize(getContext());

		int width = 0;
		int height = 0;
		// Landscape takes the screen height as the banner width; any other orientation leaves
		// width and height at 0.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = screenWidth;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = screenHeight;
		}

		// 按 320x50 的比例计算高度
		height = width * 50 / 320;

		// Integer math truncates, so a width of 1080 gives a height of 1080*50/320 = 168.
		lp = new LayoutParams(width, height);
		lp.gravity = Gravity.CENTER;
		container.setLayoutParams(lp);

		addView(container);

		showErrorText(false, null);

		// 在没有收到广告时设置为GONE
		setVisibility(View.GONE);
		// This second read refreshes the stored sizes only; the container keeps the size already
		// set.
		readScreenSize(getContext());
	}

	/**
	 * Only this constructor sets publisherId, appId and devToken. The layout constructors leave them
	 * null, and loadAd passes them on unchanged.
	 */
	public BannerView(Context context, String publisherId, String appId,
			String devToken) {
		this(context);
		this.publisherId = publisherId;
		this.appId = appId;
		this.devToken = devToken;
	}

	private void readScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * 打开广告的点击地址
	 */
	void handleAdClick(AdUtils ad) {
		// A null ad or an empty click URL does nothing. The listener callback and the click report
		// run before startActivity, so both happen even when no app handles the URL. That failure
		// then reaches the listener as INTERNAL_ERROR. NEW_TASK lets a non-Activity context start
		// the activity.
		if (ad != null && !TextUtils.isEmpty(ad.getClickUrl())) {
			try {
				if (listener != null) {
					listener.onAdClicked();
				}
				AdReporter.getInstance().reportClick(ad.getId());
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ad.getClickUrl()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				AdError error = new AdError(ErrorCode.INTERNAL_ERROR,
						"Could not find component to handle ad click url");
				if (listener != null) {
					listener.onError(error);
				}
			}
		}
	}

	void notifyLoadError(AdError error) {
		notifyError(error, false);
	}

	void hideErrorText() {
		showErrorText(false, null);
	}

	/**
	 * Every call in this class passes false, so the text is cleared and the image shown before the
	 * listener hears the error.
	 */
	private void notifyError(AdError error, boolean showError) {
		if (showError) {
			showErrorText(true, error.getErrorMsg());
		} else {
			showErrorText(false, null);
		}

		if (listener != null) {
			listener.onError(error);
		}
	}

	/**
	 * Error text and image are never visible together. Showing the message hides the image, and
	 * hiding the message clears its text.
	 */
	private void showErrorText(boolean show, String message) {
		if (show) {
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(message);
			imageView.setVisibility(View.GONE);
		} else {
			errorTextView.setVisibility(View.GONE);
			errorTextView.setText("");
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty list hides the whole view. Otherwise an out-of-range index resets to 0, so index 5
	 * with 3 ads shows ad 0.
	 */
	final void showCurrentAd() {
		if (ads.size() == 0) {
			setVisibility(View.GONE);
			return;
		}

		if (index < 0 || index >= ads.size()) {
			index = 0;
		}

		// While offline the error is reported and 1002 queued; once online, any queued 1002 is
		// removed before loading starts.
		if (AdUtils.isNetworkAvailable(getContext()) == false) {
			notifyError(new AdError(ErrorCode.NETWORK_ERROR,
					"Network is not available"), false);

			// 重试
			handler.sendEmptyMessage(1002);
		} else {
			final AdUtils ad = ads.get(index);

			// 加载广告
			handler.removeMessages(1002);

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.imageScaleType(ImageScaleType.EXACTLY);
			builder.handler(handler);
		
			ImageLoader.getInstance().displayImage(ad.getImageUrl(), imageView,
					builder.build(), new ImageLoadCallback(this, ad));
		}
	}

	void showFirstAd() {
		index = 0;
		showCurrentAd();
	}

	/**
	 * Advances with wraparound, so index 2 of 3 ads becomes 0; an empty list keeps 0, and
	 * showCurrentAd then hides the view.
	 */
	void showNextAd() {
		if (ads.size() == 0) {
			index = 0;
		} else {
			index++;
			index %= ads.size();
		}
		showCurrentAd();
	}

	/**
	 * While offline it reports NETWORK_ERROR and returns with no request and no queued retry.
	 */
	public final void loadAd() {
		if (AdUtils.isNetworkAvailable(getContext()) == false) {
			notifyError(new AdError(ErrorCode.NETWORK_ERROR,
					"Network is not available"), false);
			return;
		}

		adLoader.load(publisherId, appId, devToken, AdType.BANNER.getTypeValue(),
				false, slot, new AdRequestCallback(this));
	}

	public final void setSlot(int slot) {
		this.slot = slot;
	}

	public final void setListener(BannerListener listener) {
		this.listener = listener;
	}

	public final void setRefreshSeconds(int refreshSeconds) {
		this.refreshSeconds = refreshSeconds;
	}
	

	@Override
	protected void onAttachedToWindow() {
		// The current network state is stored before the receiver starts delivering changes.
		networkAvailable = AdUtils.isNetworkAvailable(getContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(connectivityReceiver, intentFilter);

		// 更新广告
		showCurrentAd();

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// 在UI移除时不再进行广告更新
		getContext().unregisterReceiver(connectivityReceiver);
		handler.removeMessages(2002);
		handler.removeMessages(1002);
		super.onDetachedFromWindow();
	}
}
