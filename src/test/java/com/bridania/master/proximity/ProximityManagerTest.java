/*
 * Robolectric tests of the presence features started by ProximityApplication: downloading the
 * rules configuration, monitoring beacon regions and registering geofences, and firing rules
 * within their group and interval limits. They also cover showing messages as notifications and
 * logging triggers to the presence service. Helpers stand in for the outside world: sight() calls
 * the beacon library's notifiers, geofenceTransition() broadcasts a parcelled Geofence to
 * GeofenceTransitionReceiver, and postedRuleReports() reads back what the stub service received.
 * Every test first calls started(), which polls until the eight beacon regions are monitored,
 * because the configuration arrives only after the application's start.
 */
package com.bridania.master.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.geofence.GeofenceTransitionReceiver;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.Utils;
import com.google.android.gms.location.Geofence;
import com.sun.net.httpserver.HttpServer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The presence rules from the app's start: the configuration from the presence service (the stub
 * server), beacon sightings through the beacon library's own notifiers, geofence transitions as
 * Play services hands them over, the messages and their notifications, and the trigger logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProximityApplication.class)
public class ProximityManagerTest {
    /**
     * Unique ids of the beacon regions, kept in the sorted string order of monitoredRegions() so
     * the lists compare equal; rules 21 and 22 are geofences and are absent here.
     */
    private static final List<String> BEACON_RULES = Arrays.asList("11", "12", "13", "14", "15", "16", "17", "18");

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static BeaconManager beacons() {
        return BeaconManager.getInstanceForApplication(app());
    }

    /**
     * Sorted so the comparison with BEACON_RULES does not depend on the order in which the library
     * returns regions; two-digit ids sort the same as strings and as numbers.
     */
    private static List<String> monitoredRegions() {
        List<String> ids = new ArrayList<>();
        for (Region region : beacons().getMonitoredRegions()) {
            ids.add(region.getUniqueId());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Waits until the start has downloaded the configuration and monitors its beacons.
     */
    private static void started() throws Exception {
        TestSupport.waitUntil(() -> monitoredRegions().equals(BEACON_RULES));
    }

    /**
     * A beacon of the rule's region comes in range: the library reports the region entered, then
     * the beacons it ranged there.
     */
    private static void sight(String ruleId) {
        // The beacon is built from the region's three identifiers with a fixed RSSI of -63. An id
        // with no monitored region throws AssertionError, so a typo fails at once instead of
        // sighting nothing.
        for (Region region : beacons().getMonitoredRegions()) {
            if (region.getUniqueId().equals(ruleId)) {
                beacons().getMonitoringNotifier().didEnterRegion(region);
                Beacon beacon = new Beacon.Builder().setId1(region.getId1().toString())
                        .setId2(region.getId2().toString()).setId3(region.getId3().toString()).setRssi(-63).build();
                beacons().getRangingNotifier().didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
                return;
            }
        }
        throw new AssertionError("Region " + ruleId + " is not monitored");
    }

    /**
     * Play services reports a transition of the rule's geofence to the app's PendingIntent.
     */
    private static void geofenceTransition(String ruleId, int transition) {
        // Only the request id and the transition type vary; the circle is the same for every rule.
        Geofence geofence = new Geofence.Builder().setRequestId(ruleId).setCircularRegion(59.905, 10.753, 150)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        // The geofence travels as its parcel bytes in an ArrayList<byte[]>; marshall() returns a
        // byte array, so the parcel can be recycled before the broadcast.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        app().sendBroadcast(new Intent(app(), GeofenceTransitionReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences));
        // Idling the main looper delivers the broadcast before this returns; work the receiver
        // hands off may finish later, which is why the tests still wait for notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * String.valueOf turns a notification without text into "null" instead of throwing.
     */
    private static List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : notifications().getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /**
     * Both lists come from getAllNotifications in the same order, so the index of the text also
     * picks the matching Notification.
     */
    private static Notification waitForNotification(String text) throws Exception {
        TestSupport.waitUntil(() -> notificationTexts().contains(text));
        return notifications().getAllNotifications().get(notificationTexts().indexOf(text));
    }

    /**
     * The text of the screen the notification's tap opens.
     */
    private static String tap(Notification notification) {
        // The tap must lead to NewsDetailActivity; the saved intent is replayed into a fresh
        // activity to read the text the user would see.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.news_detail_text)).getText().toString();
    }

    /**
     * Only the number of matching rows is used; the finally block closes the cursor even when
     * getCount throws.
     */
    private static int count(String sql, String... args) {
        Cursor c = DatabaseFactory.getAppDatabase().rawQuery(sql, args);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Matches the whole message exactly; tests call ShadowLog.clear() first so that lines from the
     * start cannot satisfy a later wait.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rule reports the presence service received, first rule of each log post.
     */
    private static List<JSONObject> postedRuleReports() throws Exception {
        // Reads the stub service's log list for exposition 1 with the same token the app uses;
        // only the first rule of each log post is inspected.
        HttpURLConnection connection = (HttpURLConnection) new URL(Utils.getPresenceUrl() + "expositions/1/logs").openConnection();
        connection.setRequestProperty("Authorization", Utils.getPresenceToken());
        JSONArray logs;
        try (InputStream in = connection.getInputStream()) {
            logs = new JSONObject(Utils.streamToString(in)).getJSONArray("logs");
        }
        List<JSONObject> reports = new ArrayList<>();
        for (int i = 0; i < logs.length(); i++) {
            reports.add(logs.getJSONObject(i).getJSONArray("rules").getJSONObject(0));
        }
        return reports;
    }

    private static boolean posted(long ruleId, long timestamp) throws Exception {
        for (JSONObject report : postedRuleReports()) {
            if (report.getLong("id") == ruleId && report.getLong("timestamp") == timestamp) {
                return true;
            }
        }
        return false;
    }

    /**
     * The retry test expects one such file after a failed post and none once it has been resent.
     */
    private static String[] failedLogFiles() {
        return app().getFilesDir().list((dir, name) -> name.startsWith("failed_presence_logs"));
    }

    @Test
    public void configurationIsStoredItsRulesAreRegisteredAndA304KeepsThem() throws Exception {
        // Ten rules come back in id order: the eight beacon rules plus the geofences 21 and 22,
        // whose registration shows in the GeofenceManager log. A stored ETag is the precondition
        // for the 304 on the second download.
        started();

        List<Long> ruleIds = new ArrayList<>();
        for (Rule rule : Rule.retrieveAll()) {
            ruleIds.add(rule.id);
        }
        assertEquals(Arrays.asList(11L, 12L, 13L, 14L, 15L, 16L, 17L, 18L, 21L, 22L), ruleIds);
        assertTrue(logged("GeofenceManager", "Registering geofences [21, 22]"));
        assertFalse(PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag().isEmpty());

        // A new download would store the rules anew, without this trigger time
        Rule gate = Rule.getRuleForId(11);
        // Timestamp 42 marks rule 11 so that a kept rule can be told apart from one rewritten by
        // the download.
        gate.timestamp = 42;
        ProximityBaseModel.createOrUpdate(gate);
        // Clearing the log makes the waits below match only the refresh's lines.
        ShadowLog.clear();
        ProximityManager.refreshData();

        // After the refresh, geofences and beacon regions must be registered again while rule 11
        // keeps 42 and the count stays at 10, showing the stored rules were reused.
        TestSupport.waitUntil(() -> logged("ProximityManager", "Error Retrieving Proximity JSON or response was a 304"));
        TestSupport.waitUntil(() -> logged("GeofenceManager", "Registering geofences [21, 22]"));
        TestSupport.waitUntil(() -> monitoredRegions().equals(BEACON_RULES));
        assertEquals(42, Rule.getRuleForId(11).timestamp);
        assertEquals(10, Rule.retrieveAll().size());
    }

    @Test
    public void configurationCutOffInItsDownloadKeepsTheStoredEtag() throws Exception {
        started();
        String etag = PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag();
        // Port 0 binds any free port; the handler answers 200 with a new ETag and a body cut off
        // inside the rules array, so parsing fails. The stored ETag must stay, otherwise a later
        // request could get a 304 for rules that were never stored.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"configurations\": {\"rules\": [".getBytes("UTF-8");
            exchange.getResponseHeaders().set("ETag", "\"new\"");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Pointing the global presence URL at this server redirects refreshData; the server is
            // stopped in finally so it does not outlive a failed wait.
            PreferencesFactory.getGlobalPreferences().putPresenceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            ShadowLog.clear();
            ProximityManager.refreshData();
            TestSupport.waitUntil(() -> logged("ProximityManager", "Error Retrieving Proximity JSON or response was a 304"));
        } finally {
            server.stop(0);
        }
        assertEquals(etag, PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag());
    }

    @Test
    public void newConfigurationDropsTheReactionsGroupsItNoLongerHas() throws Exception {
        started();
        assertNotNull(ReactionsGroups.getReactionsGroupsForId(2));

        // Parsing a configuration that holds only group 1 must delete group 2, which was stored at
        // the start: groups are replaced, not merged.
        ProximityParser.parse(new JSONObject("{\"configurations\": {\"reactions_groups\": [{\"id\": 1, \"max_displays\": -1, \"interval\": -1}]}}"));

        assertNotNull(ReactionsGroups.getReactionsGroupsForId(1));
        assertNull(ReactionsGroups.getReactionsGroupsForId(2));
    }

    @Test
    public void beaconEntryStoresItsMessageAndTheNotificationOpensIt() throws Exception {
        started();

        sight("11");

        Notification notification = waitForNotification("Welcome to Bridania Fest!");
        // Rule 11's message lands on the "presence" channel and is stored once as News in feed 3;
        // the tap shows the full text, which is longer than the notification's.
        assertEquals("presence", notification.getChannelId());
        assertEquals(1, count("SELECT * FROM News WHERE Title = ? AND FeedId = 3", "Welcome to Bridania Fest!"));
        assertEquals("Welcome to Bridania Fest! Gates close at 2 am.", tap(notification).trim());
    }

    @Test
    public void ruleFiredAgainInsideItsIntervalIsIgnored() throws Exception {
        started();
        sight("11");
        waitForNotification("Welcome to Bridania Fest!");
        long firstTrigger = Rule.getRuleForId(11).timestamp;

        // The second sighting comes at once, inside rule 11's interval, so no second notification
        // and no new trigger time may appear.
        sight("11");

        assertEquals(1, notifications().size());
        assertEquals(firstTrigger, Rule.getRuleForId(11).timestamp);
    }

    @Test
    public void geofenceEntryShowsTheLiveMessageFetchedFirst() throws Exception {
        started();

        // Entering geofence 21 shows a message fetched live; the single News row in feed 3 shows
        // it was stored once.
        geofenceTransition("21", Geofence.GEOFENCE_TRANSITION_ENTER);

        Notification notification = waitForNotification("Quiet hours at the camping start at midnight.");
        assertEquals("Quiet hours at the camping start at midnight.", tap(notification).trim());
        assertEquals(1, count("SELECT * FROM News WHERE FeedId = 3"));
    }

    @Test
    public void geofenceExitFiresOnlyTheRulesOfExits() throws Exception {
        started();

        // Rule 21 ignores exits, so there is no notification and its trigger time stays 0; rule 22
        // reacts to its exit.
        geofenceTransition("21", Geofence.GEOFENCE_TRANSITION_EXIT);
        assertEquals(0, notifications().size());
        assertEquals(0, Rule.getRuleForId(21).timestamp);

        geofenceTransition("22", Geofence.GEOFENCE_TRANSITION_EXIT);
        waitForNotification("Thanks for coming, drive safely!");
    }

    @Test
    public void groupsCompleteInTheirModesAndReactionsFireOnlyInTheirTimeWindows() throws Exception {
        started();

        // sequence 12, 13, 14
        sight("12");
        sight("13");
        assertEquals(0, notifications().size());
        sight("14");
        waitForNotification("You found every stage!");

        // and: 15 and 16 in any order
        sight("16");
        // Sighting 16 alone leaves only the sequence group's single notification.
        assertEquals(1, notifications().size());
        sight("15");
        waitForNotification("Beer and a T-shirt: you are all set.");

        // the press message's time window has closed
        sight("17");
        assertEquals(2, notifications().size());
    }

    private static long reactionTime(long reactionId) {
        // get(0) throws IndexOutOfBoundsException when no reaction has this id.
        return DatabaseFactory.getProximityDatabase().queryForLongs("SELECT timestamp FROM reactions WHERE id = ?", String.valueOf(reactionId)).get(0);
    }

    @Test
    public void reactionsGroupCapsItsReactionsUntilItsIntervalHasPassed() throws Exception {
        started();
        // The info tent's message shares a cap of one a second

        sight("18");
        // Reaction 7 fires on the first sighting of 18; a second sighting within the same second
        // must leave its timestamp unchanged.
        long first = reactionTime(7);
        sight("18");
        assertTrue(first > 0);
        assertEquals(first, reactionTime(7));

        // Sleeping 1100 ms, just past the one-second interval, lets the next sighting fire again;
        // the sighting after that checks that the cap holds anew.
        Thread.sleep(1100);
        sight("18");
        long second = reactionTime(7);
        sight("18");
        assertTrue(second > first);
        assertEquals(second, reactionTime(7));
    }

    @Test
    public void triggerIsLoggedToTheServiceAndRecordedForTheDeveloperScreen() throws Exception {
        started();

        sight("11");

        // Rule 11's stored trigger time ties things together: the service must hold a report with
        // id 11 and that time, and the last developer record carries the same time, name and type.
        long trigger = Rule.getRuleForId(11).timestamp;
        TestSupport.waitUntil(() -> posted(11, trigger));
        TestSupport.waitUntil(() -> !RecordedRuleObjectDao.getItems().isEmpty());
        List<RecordedRuleObject> recorded = RecordedRuleObjectDao.getItems();
        RecordedRuleObject last = recorded.get(recorded.size() - 1);
        assertEquals(11, last.getRuleId());
        assertEquals("Main gate", last.getName());
        assertEquals(RecordedRuleObject.Type.BEACON, last.getType());
        assertEquals(trigger, last.getTimestamp());
    }

    @Test
    public void failedLogPostIsKeptAndResentAtTheNextStart() throws Exception {
        started();
        // The presence service can't be reached
        PreferencesFactory.getGlobalPreferences().putPresenceUrl("http://127.0.0.1:1/");

        // Port 1 is unreachable, so the log post fails; exactly one failed-log file must appear
        // and no developer record.
        sight("11");

        long trigger = Rule.getRuleForId(11).timestamp;
        TestSupport.waitUntil(() -> failedLogFiles().length == 1);
        assertTrue(RecordedRuleObjectDao.getItems().isEmpty());

        // The next start, with the service back
        ((ProximityApplication) app()).onCreate();

        // Rerunning the application's start must resend the kept file and remove it; the report
        // carries the original trigger time, not a new one.
        TestSupport.waitUntil(() -> failedLogFiles().length == 0);
        assertTrue(posted(11, trigger));
    }
}
