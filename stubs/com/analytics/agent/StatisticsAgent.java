// Stand-in for the page-session analytics SDK com.analytics.agent (not served). Records nothing.
package com.analytics.agent;

import android.app.Activity;

public class StatisticsAgent {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
