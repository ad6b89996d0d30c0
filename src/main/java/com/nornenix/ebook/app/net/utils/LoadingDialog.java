/*
 * A ProgressDialog with a fixed loading message; create lets the caller decide whether back
 * cancels it, while touches outside never dismiss it.
 */
package com.nornenix.ebook.app.net.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog create(Context context, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage("加载中…");
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
