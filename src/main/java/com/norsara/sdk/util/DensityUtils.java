/*
 * Converts dp to pixels from the system display metrics, so it needs no Context.
 */
package com.norsara.sdk.util;

import android.content.res.Resources;

/**
 * dp to pixel conversion without a Context, from the system display metrics.
 */
public final class DensityUtils {

    private DensityUtils() {}

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 10 dp gives 15, and 3 dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
