/*
 * Drives the event alert flow from start to finish under Robolectric. After the main activity has
 * loaded the festival, the test asks for an alert on event 101 and picks the second choice in the
 * dialog. It then checks the id passed to the callback, the stored alert time, the alarm scheduled
 * with the alarm manager, and the notification posted when that alarm fires. The steps depend on
 * order: data must load before the model lookups, and the dialog choice must be clicked before
 * anything is stored.
 */
package com.bridania.master.eventalert;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.TestSupport;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    @Test
    public void settingAnAlertStoresItAndNotifiesAtItsTime() throws Exception {
        TestSupport.useStubServer();
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        // Blocks until stage 1 comes back non-null from the model core with the false flag, so the
        // lookups of event 101 and artist 1 below find loaded data.
        TestSupport.waitUntil(() -> ModelCore.getCore().requestModel(Model.ModelType.STAGE, 1, false) != null);
        Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, 101);
        Artist artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, 1);
        // Precondition: no alert is stored for 101 yet, so the later lookup proves that setAlert
        // stored it.
        assertNull(EventAlert.getEventAlertFromId(101));

        final List<Long> alertIds = new ArrayList<>();
        // The callback collects every id it receives; the assertion below expects exactly one
        // call, with 101.
        new Alert(activity).setAlert(event, artist, alertIds::add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 15 minutes before

        // Event times are in seconds, so 15 minutes is 900 seconds; a start of S gives an alert at
        // S − 900.
        long alertTime = event.getUTCStart() - 15 * 60;
        assertEquals(Arrays.asList(101L), alertIds);
        assertEquals(alertTime, EventAlert.getEventAlertFromId(101).getAlertTime());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm manager works in milliseconds, hence the factor of 1000 on the seconds value.
        assertEquals(alertTime * 1000L, alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        // Runs whatever is pending on the main looper, so the notification posted in response to
        // the alarm is present before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("The Tidewaters", shadowOf(notification).getContentTitle().toString());
    }
}
