/*
 * setAlert shows a list dialog whose choices come from R.array.event_alert_choices; the minutes at
 * the same index in R.array.event_alert_minutes are the lead time. On a choice, the alert time in
 * seconds is the event start minus that lead time. store then persists the row with EventId as the
 * key column, and schedule sets a wakeup alarm with a broadcast to AlertReceiver. Only after both
 * does the callback get the event id. Cancel just closes the dialog.
 */
package com.bridania.master.eventalert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.modelcore.ModelCore;

import java.util.Date;

/**
 * Sets a reminder for an event: asks how long before the start, stores the EventAlert (keyed by
 * the event id, alert time in seconds) and schedules AlertReceiver's notification for that time.
 * Setting it again replaces the earlier one.
 */
public class Alert {
    private final Activity activity;

    public interface OnAlertSetCallback {
        /**
         * alertId is the stored alert's id, which is the event id.
         */
        void onAlertSet(long alertId);
    }

    public Alert(Activity activity) {
        this.activity = activity;
    }

    public void setAlert(final Event event, final Artist artist, final OnAlertSetCallback callback) {
        final int[] minutes = activity.getResources().getIntArray(R.array.event_alert_minutes);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.event_alert_title)
                .setItems(R.array.event_alert_choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 60L keeps the product in long. For example, a start of 72000 s with
                        // a 15-minute choice gives 72000 - 900 = 71100.
                        long alertTime = event.getUTCStart() - minutes[which] * 60L;
                        store(event, alertTime);
                        schedule(event, artist, alertTime);
                        if (callback != null) {
                            callback.onAlertSet(event.getId());
                        }
                    }
                })
                .setNegativeButton(R.string.event_alert_cancel, null)
                .show();
    }

    private void store(Event event, long alertTime) {
        ContentValues values = new ContentValues();
        values.put("EventId", event.getId());
        values.put("AlertTime", alertTime);
        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), EventAlert.LOADER.getTableName(), "EventId", values);
    }

    private void schedule(Event event, Artist artist, long alertTime) {
        Context context = activity.getApplicationContext();
        // Formats the start in the device's 12 or 24 hour format, converting seconds to
        // milliseconds for Date.
        String start = android.text.format.DateFormat.getTimeFormat(context).format(new Date(event.getUTCStart() * 1000L));
        Intent intent = new Intent(context, AlertReceiver.class);
        // The event id cast to int becomes the notification id in AlertReceiver.
        intent.putExtra(AlertReceiver.EXTRA_ID, (int) event.getId());
        intent.putExtra(AlertReceiver.EXTRA_TITLE, artist != null ? artist.getName() : event.getTitle());
        intent.putExtra(AlertReceiver.EXTRA_TEXT, context.getString(R.string.event_alert_message, event.getTitle(), start));
        // Uses the same request code and target as any earlier alert for this event, so the same
        // PendingIntent comes back with its extras updated, and the alarm set below replaces the
        // earlier one.
        PendingIntent pending = PendingIntent.getBroadcast(context, (int) event.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set may deliver late in a batch, so setExact is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The alarm time is in milliseconds, so the seconds are multiplied by 1000.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alertTime * 1000L, pending);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime * 1000L, pending);
        }
    }
}
