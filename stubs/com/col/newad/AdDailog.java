// Stand-in for the ad/notice dialog SDK com.col.newad (not served). Shows nothing.
package com.col.newad;

import android.app.Activity;

public class AdDailog {
    public AdDailog(Activity activity, boolean show) {
    }
}
