// Stand-in for the Adwo ad SDK (com.sixth.adwoad), which can't be had: every request answers "no ad".
package com.sixth.adwoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAdView extends View {

    private NativeAdListener listener;

    public NativeAdView(Context context, String publisherId, boolean testMode, NativeAdListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setDesirableAdSize(int width, int height) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void prepareAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(NativeAdView.this, ErrorCode.NO_AD);
                }
            }
        });
    }
}
