// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads), which can't be had: every request answers "no ad".
package com.qq.e.ads.splash;

public interface SplashADListener {

    void onADClicked();

    void onADDismissed();

    void onADPresent();

    void onNoAD(int errorCode);

    void onADTick(long millisUntilFinished);
}
