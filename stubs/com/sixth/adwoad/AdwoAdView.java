// Stand-in for the Adwo ad SDK (com.sixth.adwoad), which can't be had: every request answers "no ad".
package com.sixth.adwoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdwoAdView extends RelativeLayout {

    private AdListener listener;

    public AdwoAdView(Context context, String publisherId, boolean testMode, int refreshInterval) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(AdwoAdView.this, ErrorCode.NO_AD);
                }
            }
        });
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setBannerMatchScreenWidth(boolean match) {
    }
}
