package com.nornenix.ebook.app.helper;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 通知工具
 */
public class NotificationHelper {
    private static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    public void showNotification(Context context, String title, String content, String cId) {
    }

    public void showNotification(Context context, String title, String content, String cId, Bitmap bt) {
    }
}
