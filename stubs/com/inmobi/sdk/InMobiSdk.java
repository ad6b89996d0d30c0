// Stand-in for the InMobi ad SDK (com.inmobi.ads, com.inmobi.sdk), which can't be had: every request answers "no ad".
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    private InMobiSdk() {}

    /**
     * Does nothing in this stub, whereas the real InMobi SDK begins initializing itself for the
     * given account id.
     */
    public static void init(Context context, String accountId) {
    }
}
