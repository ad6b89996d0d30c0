/*
 * Shows short toasts through one shared Toast built with the application context, so a new message
 * replaces the text on screen instead of queueing another toast. The context argument is not used.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nornenix.ebook.app.app.AppContext;

public class ToastUtils2 {
    /**
     * Created on the first call with a non-empty message and reused after that.
     */
    static protected Toast toast = null;
    private static long currentShowTime = 0L;
    private static long lastShowTime = 0L;
    private static String message;

    public static void showToast(Context unused, String msg) {
        try {
            // Exceptions from either branch are printed and swallowed, so a failed toast never
            // reaches the caller.
            if (toast != null || TextUtils.isEmpty(msg)) {
                currentShowTime = System.currentTimeMillis();
                message = msg;
                toast.setText(msg);
                toast.show();
            } else {
                toast = Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT);
                toast.show();
                lastShowTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastShowTime = currentShowTime;
    }
}
