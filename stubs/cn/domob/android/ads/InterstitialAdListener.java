// Stand-in for the Domob ad SDK (cn.domob.android.ads), which can't be had: every request answers "no ad".
package cn.domob.android.ads;

public interface InterstitialAdListener {

    void onInterstitialAdClicked(InterstitialAd ad);

    void onInterstitialAdDismiss();

    void onInterstitialAdFailed(AdManager.ErrorCode errorCode);

    void onInterstitialAdLeaveApplication();

    void onInterstitialAdPresent();

    void onInterstitialAdReady();

    void onLandingPageClose();

    void onLandingPageOpen();
}
