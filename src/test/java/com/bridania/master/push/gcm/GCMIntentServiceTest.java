/*
 * Robolectric tests of how GCMIntentService turns push messages into stored news and
 * notifications. receive() builds the ACTION_RECEIVE intent a push delivery carries and starts the
 * service with it. The tests then wait for a notification, check the News rows in the app database
 * and replay the notification's content intent into the screen it opens. The payloads cover a
 * push_id with a tag, pinpoint keys with a URL, a bare id, a "default" key, a deep link, and push
 * switched off.
 */
package com.bridania.master.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.StubbedFestApplication;
import com.bridania.master.TestSupport;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.News;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.web.NotificationWebActivity;
import com.google.android.gms.gcm.GcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedFestApplication.class)
public class GCMIntentServiceTest {

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    /**
     * Hands a message to the app's listener service, as the push service does; returns the service.
     */
    private static ServiceController<GCMIntentService> receive(String... keysAndValues) {
        // The arguments alternate key and value, so an odd count reads past the end and throws.
        // Every extra is a String, numeric ids included, and startCommand uses start id 1.
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE);
        intent.putExtra("from", "000000000000");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private static Notification waitForNotification(final int id) throws Exception {
        TestSupport.waitUntil(() -> notifications().getNotification(id) != null);
        return notifications().getNotification(id);
    }

    /**
     * The screen the notification's tap opens (the last of its task stack).
     */
    private static Intent tap(Notification notification) {
        // The content intent holds a task stack; only its last intent is the screen shown, and the
        // ones before it form the back stack.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    private static String shownText(Intent newsDetail) {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, newsDetail).setup().get();
        return ((TextView) activity.findViewById(R.id.news_detail_text)).getText().toString();
    }

    private static News news(long id) throws Exception {
        return (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, id, false);
    }

    private static int count(String sql) {
        Cursor c = DatabaseFactory.getAppDatabase().rawQuery(sql);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static void loadFestival() throws Exception {
        // Starting the main menu loads the festival; the wait ends once push tag 2, the tag the
        // first two tests send under, is stored.
        Robolectric.setupActivity(MainMenuActivity.class);
        TestSupport.waitUntil(() -> PushTag.getTagFromId(2) != null);
    }

    @Test
    public void pushIdMessageIsStoredAndShownOnItsTagsChannelAndOpensTheNews() throws Exception {
        loadFestival();

        // push_id 500 becomes both the notification id and the News id, and tag 2 gets the
        // "lineup_changes" channel named after the tag.
        receive("push_id", "500", "message", "Gates open at noon", "push_tag_id", "2");

        Notification notification = waitForNotification(500);
        assertEquals("Gates open at noon", news(500).getText());
        assertEquals("lineup_changes", notification.getChannelId());
        assertEquals("Lineup changes", notificationManager().getNotificationChannel("lineup_changes").getName().toString());
        assertEquals("Gates open at noon", shownText(tap(notification)));
    }

    @Test
    public void eachNotificationKeepsItsOwnNewsAndChannel() throws Exception {
        loadFestival();
        ServiceController<GCMIntentService> service = receive("push_id", "500", "message", "Gates open at noon", "push_tag_id", "2");
        Notification first = waitForNotification(500);

        // A second message without a tag reaches the same service with start id 2 and goes to
        // "festival_updates". The first notification must still open its own text, so the two
        // content intents must not overwrite each other.
        Intent second = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("push_id", "501").putExtra("message", "Bring a raincoat");
        service.withIntent(second).startCommand(0, 2);

        assertEquals("festival_updates", waitForNotification(501).getChannelId());
        assertEquals("Gates open at noon", shownText(tap(first)));
    }

    @Test
    public void pinpointMessageWithAUrlOpensTheWebPage() throws Exception {
        // Pinpoint keys without a push_id give a single notification whose News row holds the URL
        // and the body; the tap opens NotificationWebActivity, which loads that URL.
        receive("pinpoint.notification.title", "Line-up", "pinpoint.notification.body", "See who plays",
                "pinpoint.url", "https://fest.example/lineup");

        TestSupport.waitUntil(() -> notifications().size() == 1);
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("festival_updates", notification.getChannelId());
        assertEquals(1, count("SELECT * FROM News WHERE Url = 'https://fest.example/lineup' AND Text = 'See who plays'"));
        Intent web = tap(notification);
        assertEquals(NotificationWebActivity.class.getName(), web.getComponent().getClassName());
        NotificationWebActivity activity = Robolectric.buildActivity(NotificationWebActivity.class, web).setup().get();
        assertEquals("https://fest.example/lineup", shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void messageWithAnIdIsStoredUnderTheNegatedId() throws Exception {
        // "id" 77 becomes News id -77 and notification id -77.
        receive("message", "Doors at six", "id", "77");

        Notification notification = waitForNotification(-77);
        assertEquals("Doors at six", news(-77).getText());
        assertEquals("Doors at six", shownText(tap(notification)));
    }

    @Test
    public void defaultPayloadIsStoredInTheDefaultFeed() throws Exception {
        receive("default", "Welcome to the festival");

        TestSupport.waitUntil(() -> notifications().size() == 1);
        // The "default" text is stored in feed -99.
        assertEquals(1, count("SELECT * FROM News WHERE Text = 'Welcome to the festival' AND FeedId = -99"));
    }

    @Test
    public void deepLinkToAnItemNotStoredFetchesItThenOpensIt() throws Exception {
        // News 2 is absent at first; after the push it has been fetched with its title, and the
        // notification's News row holds the deep link. The tap opens DeepLinkActivity, which
        // forwards to the detail screen of item 2.
        assertEquals(0, count("SELECT * FROM News WHERE NewsId = 2"));

        receive("deeplink", "bridaniafest://app/1/news/2", "message", "The shuttle timetable changed");

        TestSupport.waitUntil(() -> notifications().size() == 1);
        assertEquals("Free shuttle buses", news(2).getTitle());
        assertEquals(1, count("SELECT * FROM News WHERE DeepLinkUrl = 'bridaniafest://app/1/news/2'"));
        Intent link = tap(notifications().getAllNotifications().get(0));
        assertEquals(DeepLinkActivity.class.getName(), link.getComponent().getClassName());
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        assertEquals("Shuttles run every 15 minutes from Port Brid station.", shownText(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void messageWithPushSwitchedOffIsDropped() throws Exception {
        PreferencesFactory.getGlobalPreferences().putPushNotificationsEnabled(false);

        GCMIntentService service = receive("push_id", "600", "message", "Not shown").get();

        // Waiting until the service stops itself means both zero counts are checked only after it
        // has finished with the message.
        TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(0, notifications().size());
        assertEquals(0, count("SELECT * FROM News WHERE NewsId = 600"));
    }
}
