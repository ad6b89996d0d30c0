/*
 * Converts dp and sp to pixels and reports the screen size, with dp and screen size taken from the
 * application's display metrics.
 */
package com.nornenix.ebook.app.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import com.nornenix.ebook.app.app.AppContext;

public class DisplayUtils {
    public static int getScreenWidth() {
        return AppContext.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppContext.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static float dipToPx(float dp) {
        return AppContext.getInstance().getResources().getDisplayMetrics().density * dp;
    }

    public static int dipToPxRounded(float dp) {
        // Adding 0.5 rounds positive values half up. For example, density 2.75 times 3 dp is 8.25,
        // which gives 8.
        return (int)(dipToPx(dp) + 0.5F);
    }

    public static int spToPx(int sp) {
        // It uses system metrics rather than the app's, and the result is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)sp, Resources.getSystem().getDisplayMetrics());
    }
}
