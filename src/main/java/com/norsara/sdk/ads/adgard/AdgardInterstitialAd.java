/*
 * Loads and shows one interstitial of the SDK's own ads. load asks AdLoader for one ad of the
 * interstitial type, then fetches its image with ImageLoader; only when both arrive does it build
 * an AdgardInterstitial and pass it to the listener. load never sets this object's own ad or
 * image, so show acts only on the AdgardInterstitial passed to onAdLoaded. show builds a dialog in
 * code, then reports the impression and onAdShow once the dialog is on screen.
 */
package com.norsara.sdk.ads.adgard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsara.sdk.ads.AdType;
import com.norsara.sdk.ads.ErrorCode;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.util.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * The interstitial of the SDK's own ads: load() requests one ad and its image and hands a ready
 * AdgardInterstitial to the listener; show() shows it in a dialog. Also holds the messages shown
 * when the InMobi SDK is missing.
 */
public class AdgardInterstitialAd {

    /**
     * These four are package-visible and final so that AdgardInterstitial can copy them into the
     * ready instance.
     */
    final Activity activity;
    final String publisherId;
    final String appId;
    final String devToken;
    /**
     * Read when a request finishes, not when load is called, so a listener set after load still
     * gets the result.
     */
    AdgardInterstitialCallback listener;
    /**
     * Together with image, stays null until the AdgardInterstitial constructor fills it; isReady
     * needs both.
     */
    AdgardNativeAdData ad;
    Bitmap image;

    public AdgardInterstitialAd(Activity activity, String publisherId, String appId, String devToken) {
        this.activity = activity;
        this.publisherId = publisherId;
        this.appId = appId;
        this.devToken = devToken;
    }

    public static String getInmobiMissingMessage() {
        return String.format(
                "You haven't integrated %s in your project or it is a wrong version, Inmobi ads will not be showed!",
                "the InMobi SDK");
    }

    public void setListener(AdgardInterstitialCallback listener) {
        this.listener = listener;
    }

    public void load() {
        // Asks for exactly one ad with test mode off.
        AdLoader.getInstance().load(publisherId, appId, devToken, AdType.INTERSTITIAL.getTypeValue(), false, 1,
                new AdLoader.Callback() {
                    @Override
                    public void onAdsLoaded(List<AdUtils> ads) {
                        // AdLoader reports success only with at least one ad, so index 0 exists;
                        // any extra ads are ignored.
                        final AdUtils first = ads.get(0);
                        ImageLoader.getInstance().loadImage(first.getImageUrl(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                                // Without a listener the loaded ad is dropped, since nothing else
                                // keeps a reference to it.
                                if (listener != null) {
                                    listener.onAdLoaded(new AdgardInterstitial(AdgardInterstitialAd.this, first, bitmap));
                                }
                            }

                            @Override
                            public void onLoadingFailed(String uri, View view, FailReason reason) {
                                // Reuses the outer onAdError, so an image failure reaches the
                                // listener the same way as a failed request.
                                onAdError(new AdError(ErrorCode.SERVER_ERROR, "Fail to load ad image: " + reason.getType()));
                            }
                        });
                    }

                    @Override
                    public void onAdError(AdError error) {
                        if (listener != null) {
                            listener.onAdError(error);
                        }
                    }
                });
    }

    public boolean isReady() {
        return ad != null && image != null;
    }

    /**
     * Shows the ad's title and image over the activity; a tap on the image opens the ad, Close
     * dismisses it.
     */
    public void show() {
        // Does nothing when the ad or image is missing or the activity is finishing, because a
        // dialog needs a live activity window.
        if (!isReady() || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 8 dp converted to pixels for the current screen; used as the outer padding and the
        // padding around Close.
        int padding = DensityUtils.dpToPx(8);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(activity);
        titleView.setText(ad.getTitle());
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);

        ImageView imageView = new ImageView(activity);
        // Lets the image view take the bitmap's aspect ratio instead of keeping fixed bounds.
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then handleClick reports the click and opens the ad's link.
                dialog.dismiss();
                ad.handleClick();
            }
        });
        layout.addView(imageView);

        TextView closeView = new TextView(activity);
        closeView.setText("Close");
        closeView.setTextColor(Color.DKGRAY);
        closeView.setGravity(Gravity.CENTER);
        closeView.setPadding(padding, padding, padding, padding);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(closeView);

        dialog.setContentView(layout);
        dialog.show();
        // The impression is reported only after the dialog is shown, and each call to show reports
        // another one.
        ad.handleExposure();
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
