// Stand-in for the Domob ad SDK (cn.domob.android.ads), which can't be had: every request answers "no ad".
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Fetches nothing; the posted NO_FILL reaches a listener set after construction.
 */
public class AdView extends RelativeLayout {

    private AdEventListener listener;

    public AdView(Activity activity, String publisherId, String placementId) {
        super(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(AdView.this, AdManager.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void setAdSize(String size) {
    }

    public void setRefreshable(boolean refreshable) {
    }
}
