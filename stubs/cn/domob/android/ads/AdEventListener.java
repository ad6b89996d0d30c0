// Stand-in for the Domob ad SDK (cn.domob.android.ads), which can't be had: every request answers "no ad".
package cn.domob.android.ads;

import android.content.Context;

public interface AdEventListener {

    void onAdClicked(AdView adView);

    void onAdFailed(AdView adView, AdManager.ErrorCode errorCode);

    void onAdOverlayDismissed(AdView adView);

    void onAdOverlayPresented(AdView adView);

    Context onAdRequiresCurrentContext();

    void onEventAdReturned(AdView adView);

    void onLeaveApplication(AdView adView);
}
