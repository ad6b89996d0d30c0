// Stand-in for the Domob ad SDK (cn.domob.android.ads), which can't be had: every request answers "no ad".
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    public enum SplashMode { SplashModeFullScreen }

    private SplashAdListener listener;

    public SplashAd(Activity activity, String publisherId, String placementId, SplashMode mode) {
        // The load always fails on the next main-loop turn; splash and closeSplash show and close
        // nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashLoadFailed();
                }
            }
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public boolean isSplashAdReady() {
        return false;
    }

    public void splash(Activity activity, ViewGroup container) {
    }

    public void closeSplash() {
    }
}
