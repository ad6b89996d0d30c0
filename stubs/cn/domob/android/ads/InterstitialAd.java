// Stand-in for the Domob ad SDK (cn.domob.android.ads), which can't be had: every request answers "no ad".
package cn.domob.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private InterstitialAdListener listener;

    public InterstitialAd(Activity activity, String publisherId, String placementId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Posts NO_FILL instead of loading; isInterstitialAdReady stays false and showInterstitialAd
     * does nothing.
     */
    public void loadInterstitialAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdFailed(AdManager.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return false;
    }

    public void showInterstitialAd(Context context) {
    }
}
