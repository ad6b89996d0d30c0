// Stand-in for the Adwo ad SDK (com.sixth.adwoad), which can't be had: every request answers "no ad".
package com.sixth.adwoad;

public interface InterstitialAdListener {

    void OnShow();

    void onAdDismiss();

    void onFailedToReceiveAd(ErrorCode errorCode);

    void onLoadAdComplete();

    void onReceiveAd();
}
