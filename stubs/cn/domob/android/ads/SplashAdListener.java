// Stand-in for the Domob ad SDK (cn.domob.android.ads), which can't be had: every request answers "no ad".
package cn.domob.android.ads;

public interface SplashAdListener {

    void onSplashDismiss();

    void onSplashLoadFailed();

    void onSplashPresent();
}
