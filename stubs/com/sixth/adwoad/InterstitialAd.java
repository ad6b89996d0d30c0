// Stand-in for the Adwo ad SDK (com.sixth.adwoad), which can't be had: every request answers "no ad".
package com.sixth.adwoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String publisherId, boolean testMode, InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setDesireAdForm(byte form) {
    }

    public void setDesireAdType(byte type) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void prepareAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(ErrorCode.NO_AD);
                }
            }
        });
    }

    public void displayAd() {
    }
}
