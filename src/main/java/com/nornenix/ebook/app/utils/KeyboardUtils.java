/*
 * Finds a view whose window token identifies the window to InputMethodManager and asks the manager
 * to hide the soft keyboard; both Activity methods end in the View overload.
 */
package com.nornenix.ebook.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of a screen or of one input view.
 */
public class KeyboardUtils {

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view stands in, since it belongs to the same window.
        hideKeyboard(view != null ? view : activity.getWindow().getDecorView(), activity);
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager or view makes this a no-op; flag 0 sets no extra hide condition.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
