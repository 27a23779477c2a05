/*
 * Builds a notification from the title, text and id extras that Alert puts in the broadcast. The
 * id extra is the notification id, so a later alert for the same event replaces the shown one.
 * Before posting, it registers the channel that Android O and later require.
 */
package com.bridania.master.eventalert;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;

/**
 * Shows the notification of an event alert when its time comes; tapping it opens the app.
 */
public class AlertReceiver extends BroadcastReceiver {
    static final String EXTRA_ID = "alert_id";
    static final String EXTRA_TITLE = "alert_title";
    static final String EXTRA_TEXT = "alert_text";
    private static final String CHANNEL_ID = "event_alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Creating a channel that already exists does not make a second one, so this runs on every
        // alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.event_alert_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        // Every alert opens the main menu through the same request code 0 PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainMenuActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.event_alert_ic)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setContentIntent(open)
                .setAutoCancel(true);
        // A broadcast without the id extra posts under id 0.
        NotificationManagerCompat.from(context).notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
