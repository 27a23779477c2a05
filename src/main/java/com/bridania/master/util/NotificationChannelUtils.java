package com.bridania.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels, which Android 8 and later need before a notification is posted.
 */
public class NotificationChannelUtils {

    /**
     * Creates the channel, or renames it when it exists; does nothing before Android 8.
     */
    public static void createNotificationChannel(Context context, String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
