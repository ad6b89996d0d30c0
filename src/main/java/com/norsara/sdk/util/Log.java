/*
 * Wraps android.util.Log behind one static switch that init sets from test mode. Before init every
 * message is dropped.
 */
package com.norsara.sdk.util;

import android.content.Context;

/**
 * The SDK's log: prints through android.util.Log only in test mode, so a shipped app stays quiet.
 * Integration errors are logged with android.util.Log directly and always show.
 */
public final class Log {

    /**
     * False by default, so calls made before init print nothing.
     */
    private static boolean enabled;

    private Log() {}

    public static void init(Context context, boolean testMode) {
        // The context is not used; only the flag matters.
        enabled = testMode;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, msg);
        }
    }
}
