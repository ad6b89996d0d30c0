// Stand-in for the Adwo ad SDK (com.sixth.adwoad), which can't be had: every request answers "no ad".
package com.sixth.adwoad;

import android.view.View;

public interface NativeAdListener {

    void onDismissScreen();

    void onFailedToReceiveAd(View view, ErrorCode errorCode);

    void onPresentScreen();

    void onReceiveAd(String json);
}
