// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads), which can't be had: every request answers "no ad".
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {

    void onADClicked();

    void onADClosed();

    void onADExposure();

    void onADLeftApplication();

    void onADOpened();

    void onADReceive();

    void onNoAD(int errorCode);
}
