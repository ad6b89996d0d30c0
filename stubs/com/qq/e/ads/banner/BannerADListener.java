// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads), which can't be had: every request answers "no ad".
package com.qq.e.ads.banner;

public interface BannerADListener {

    void onADClicked();

    void onADCloseOverlay();

    void onADClosed();

    void onADExposure();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADReceiv();

    void onNoAD(int errorCode);
}
