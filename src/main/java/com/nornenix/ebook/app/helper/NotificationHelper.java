/*
 * Posts notifications that open the system share chooser with a title, text and link when tapped.
 * Each call makes sure the channel exists on Android 8 and later, builds an ACTION_SEND chooser
 * and wraps it in a PendingIntent. It then posts the notification under an id derived from the
 * link.
 */
package com.nornenix.ebook.app.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.nornenix.ebook.app.R;

/**
 * 通知工具
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "share";
    private static NotificationHelper instance;

    /**
     * Lazy, double-checked creation of the shared instance; the class holds no other state.
     */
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

    public void showNotification(Context context, String title, String content, String link) {
        showNotification(context, title, content, link, null);
    }

    /**
     * Posts a share notification: title and content are shown, and tapping it offers the title,
     * content and link to the apps that can send text. One notification per link.
     */
    public void showNotification(Context context, String title, String content, String link, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves its settings as they are, so running
            // this on every post only keeps the channel registered.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "分享", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + link);
        Intent chooser = Intent.createChooser(send, title);
        // The chooser is started from a PendingIntent outside any activity, so it needs its own
        // task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The link's hash serves as both the request code and the notification id. Sharing the
        // same link again replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its
        // extras. A null link hashes as the string "null".
        int id = String.valueOf(link).hashCode();
        // Chooser intents match whatever their extras, so each share gets its own request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, chooser,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        manager.notify(id, builder.build());
    }
}
