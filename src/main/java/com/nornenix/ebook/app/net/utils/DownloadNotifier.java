/*
 * Shows one ongoing progress notification per download id. notifyStart creates the channel on API
 * 26 and up, builds an indeterminate notification and keeps its builder; updateProgress reuses
 * that builder to repost the same id, and cancel forgets it and removes the notification.
 * isDownloading reports whether a builder exists for an id.
 */
package com.nornenix.ebook.app.net.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载进度通知，id区分每个下载
 */
public class DownloadNotifier {
    private static final String CHANNEL_ID = "download";
    private static DownloadNotifier instance;

    /**
     * The builder per id is kept so updates change only the progress while title, text and icon
     * stay.
     */
    private final Map<Integer, NotificationCompat.Builder> builders = new HashMap<>();
    /**
     * Set by notifyStart from the application context and shared by all ids; before any start,
     * updates and cancels reach no system service.
     */
    private NotificationManager manager;

    public static synchronized DownloadNotifier getInstance() {
        if (instance == null) {
            instance = new DownloadNotifier();
        }
        return instance;
    }

    public boolean isDownloading(int id) {
        return builders.containsKey(id);
    }

    public void start(Context context, int id, String title) {
        notifyStart(context, id, title);
    }

    public void notifyStart(Context context, int id, String title) {
        manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is required from API 26 before posting; creating one with an existing id
            // does not add a duplicate.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText("正在下载")
                .setOngoing(true)
                .setProgress(100, 0, true);
        // Starting an id again replaces its builder and reposts under the same id.
        builders.put(id, builder);
        manager.notify(id, builder.build());
    }

    public void updateProgress(int id, int current, int total) {
        NotificationCompat.Builder builder = builders.get(id);
        // Updates for an id never started or already cancelled are ignored.
        if (builder != null && manager != null) {
            // A total of 0 or less shows an indeterminate bar, as with current 30 and total 0;
            // current 30 with total 120 fills a quarter.
            builder.setProgress(total, current, total <= 0);
            manager.notify(id, builder.build());
        }
    }

    public void finish(int id) {
        // finish removes the notification exactly as cancel does.
        cancel(id);
    }

    public void cancel(int id) {
        builders.remove(id);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
