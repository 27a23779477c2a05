/*
 * Turns each incoming GCM push into a stored News row and a system notification, unless pushes are
 * disabled in the global preferences. onMessageReceived sorts the payload into a message with a
 * pinpoint title, a message with a numeric push id, a plain message, or a deeplink. Each case
 * builds a News item and a PendingIntent for sendNotification. Two cases do not call it: opened
 * reports, and deeplinks that are not tests, which go to FestApiClient with a NewsFetchCallback.
 * sendNotification chooses the channel from the push tag, shows the notification under the news id
 * and posts a pushReceivedEvent on the EventBus. The pushTag field is set for each message before
 * any notification is sent.
 */
package com.bridania.master.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLink;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.News;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.web.NotificationWebActivity;
import com.google.android.gms.gcm.GcmListenerService;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * As a GcmListenerService, it has onMessageReceived called by the GCM library for each downstream
 * message.
 */
public class GCMIntentService extends GcmListenerService {

    /**
     * The tag of the message being handled; reset for each message, so a message without a
     * resolvable push_tag_id goes on the default channel.
     */
    PushTag pushTag = null;

    /**
     * Request codes of the notifications' intents, one each; started from the clock so they differ
     * from those of earlier runs.
     */
    private static final AtomicInteger requestCode = new AtomicInteger((int) System.currentTimeMillis());

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Only the deeplink branch reads this. A test message restores the previous active app and
        // notifies at once, with no fetch.
        boolean isTest = data.getBoolean("isTest", false);
        // When pushes are disabled the message is dropped completely: nothing is stored and
        // nothing is shown.
        if (!arePushNotificationsEnabled()) return;

        String title = getNotificationTitle();
        String deeplink = data.getString("deeplink", null);
        String message = data.getString("message", null);
        String pushId = data.getString("push_id", null);
        String pushTagId = data.getString("push_tag_id", null);
        // The time of receipt in seconds, used as the created date wherever the payload gives
        // none.
        long createdDateSeconds = System.currentTimeMillis() / 1000;
        String pinpointTitle = data.getString("pinpoint.notification.title");

        // A non-empty pinpoint title takes precedence over every other key. This branch always
        // returns, so push_id, push_tag_id and deeplink are never read for such messages.
        if (pinpointTitle != null && !pinpointTitle.isEmpty()) {

            String pinpointBody = data.getString("pinpoint.notification.body");
            String pinpointUrl = data.getString("pinpoint.url");

            // Skip messages reporting that a notification was opened
            if(!from.equals("pinpoint.opened")) {
                // Create a news item
                long feedId = PreferencesFactory.getActiveAppPreferences().getPushFeedTypeId();
                long timestamp = System.currentTimeMillis() / 1000;
                // The negated receipt time gives a negative id. For example, receipt at 1000000
                // seconds gives -1000000.
                long id = timestamp * -1;
                News pinpointNews = new News(id, pinpointTitle, pinpointBody, timestamp, timestamp, feedId);
                pinpointNews.setUrl(pinpointUrl);
                addNewsItemToDb(pinpointNews);

                // Send a GCM notification
                Intent intent;

                if(pinpointUrl != null && !pinpointUrl.isEmpty()) {
                    // Open a web activity
                    intent = new Intent(getApplicationContext(), NotificationWebActivity.class);
                    intent.putExtra("webview_url", pinpointUrl);
                    intent.putExtra("FEED_ID", PreferencesFactory.getActiveAppPreferences().getPushFeedTypeId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent = NewsDetailActivity.createIntent(this, pinpointNews.getId());
                }

                // Set after the branch so the NewsDetailActivity intent gets NEW_TASK too.
                // setFlags replaces any flags the intent already had.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // No push tag is passed, so these messages always use the default channel.
                sendNotification(createPendingIntent(intent), pinpointNews, null);
            }

            return;
        }

        //default push tag == null
        pushTag = null;
        if (pushTagId != null) {
            try {
                // A non-numeric id or a failed lookup is logged, and the message stays on the
                // default channel.
                pushTag = PushTag.getTagFromId(Long.valueOf(pushTagId));
            } catch (Exception e) {
                Log.e("GCM Service", "PushTag not found: " + pushTagId , e);
            }
        }

        long id = 0;
        // A missing or non-numeric push_id leaves id at 0, which sends the message to the
        // plain-message branch below.
        if (pushId != null) try {id = Long.valueOf(pushId);} catch (Exception e) {e.printStackTrace();}

        // The push id is used only when there is no deeplink. If a deeplink is present, the
        // deeplink branch handles the message instead.
        if (id != 0 && deeplink == null) {
            long feedId = PreferencesFactory.getActiveAppPreferences().getPushFeedTypeId();
            String createdDate = data.getString("created_date", null);
            long timestamp = createdDateSeconds;
            // created_date is read as seconds, like the receipt time. A missing or invalid value
            // keeps the receipt time.
            if (createdDate != null) try {timestamp = Long.valueOf(createdDate);}catch (Exception e) {e.printStackTrace();}

            News newsItem = new News(id, title, message, timestamp, timestamp, feedId);
            addNewsItemToDb(newsItem);
            PendingIntent pendingIntent = createPendingIntent(NewsDetailActivity.createIntent(this, newsItem.getId()));
            sendNotification(pendingIntent, newsItem, pushTag);

        } else if (deeplink == null) {
            if(message == null) {
                // No message: fall back to the "default" payload
                message = data.getString("default");
                long timestamp = System.currentTimeMillis() / 1000;

                News newsItem = new News();
                newsItem.setTitle(title);
                newsItem.setText(message);
                newsItem.setCreatedDate(createdDateSeconds);
                // As with pinpoint items, the id is the negated receipt time in seconds.
                newsItem.setId(timestamp * -1);
                newsItem.setFeedId(-99);

                addNewsItemToDb(newsItem);
                PendingIntent pendingIntent = createPendingIntent(NewsDetailActivity.createIntent(this, newsItem.getId()));
                sendNotification(pendingIntent, newsItem, pushTag);
            } else {
                long feedId = PreferencesFactory.getActiveAppPreferences().getPushFeedTypeId();
                String gcmId = data.getString("id", null);
                long timestamp = System.currentTimeMillis() / 1000;
                long newsId;

                // The payload id is negated, so "123" becomes -123. A missing or invalid id falls
                // back to -999999, so all such messages share one id and one notification slot.
                if (gcmId != null) {
                    try {
                        newsId = Long.parseLong(gcmId);
                        newsId *= -1;
                    } catch (Exception e) {
                        newsId = -999999;
                        Log.e("GCM Service", "Not a valid long: " + gcmId, e);
                    }
                } else {
                    newsId = -999999;
                }

                News newsItem = new News(newsId, title, message, timestamp, timestamp, feedId);

                ContentValues values = newsItem.getContentValues(new ContentValues());
                // With CONFLICT_IGNORE, a row that breaks a constraint is skipped, and the row
                // already stored stays as it was.
                DatabaseFactory.getAppDatabase().insertWithOnConflict("News", values, SQLiteDatabase.CONFLICT_IGNORE);
                PendingIntent pendingIntent = createPendingIntent(NewsDetailActivity.createIntent(this, newsItem.getId()));
                sendNotification(pendingIntent, newsItem, pushTag);
            }
        } else {
            Uri uri = Uri.parse(deeplink);
            final DeepLink deepLink = new DeepLink(uri);

            final String model = deepLink.getModel();
            final long modelId = deepLink.getModelId();
            final GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
            final String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();
            final int currentAppId = globalPrefs.getActiveAppId();
            // The active app switches to the deeplink's app before getDeepLinkUrl runs. The
            // previous id is kept so a test can restore it at once; otherwise it goes to
            // NewsFetchCallback.
            globalPrefs.putActiveAppId(deepLink.getAppId());

            final News newsItem = new News();
            final String deeplinkUri = deepLink.getUri().toString();

            newsItem.setTitle(festivalName);
            newsItem.setText(message);
            newsItem.setDeepLinkUri(deeplinkUri);
            newsItem.setCreatedDate(createdDateSeconds);

            final String processedDeeplink = newsItem.getDeepLinkUrl();

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, DeepLinkActivity.class);
            intent.setData(Uri.parse(processedDeeplink));
            final PendingIntent pendingIntent = createPendingIntent(intent);

            if (isTest) {
                globalPrefs.putActiveAppId(currentAppId);
                sendNotification(pendingIntent, newsItem, pushTag);
            } else {
                // A non-test deeplink shows nothing here. The News item, PendingIntent and
                // previous app id go to NewsFetchCallback, which runs when fetchAndSaveItem
                // completes.
                FestApiClient.getInstance().fetchAndSaveItem(model, modelId, deepLink.getAppId(), new NewsFetchCallback(this, globalPrefs, currentAppId, pendingIntent, newsItem));
            }
        }
    }

    public String getNotificationTitle() {
        return PreferencesFactory.getGlobalPreferences().getFestivalName();
    }

    public void addNewsItemToDb(News newsItem) {
        ContentValues values = newsItem.getContentValues(new ContentValues());
        DatabaseFactory.getAppDatabase().insertWithOnConflict("News", values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Shows one notification for the item, then announces it on the EventBus. A null text means
     * nothing is shown and no event is posted. The channel is the push tag's name and display name
     * when a tag is given, otherwise the default channel from resources. It is created before the
     * builder uses its id. The notification id is the news id cast to int, so a later item with
     * the same id replaces the one on screen.
     */
    public void sendNotification(PendingIntent pi, News newsItem, PushTag pushTag) {
        String text = newsItem.getText();
        String title = newsItem.getTitle();
        long itemId = newsItem.getId();

        if (text == null) { return; }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String pushChannelId = getString(R.string.default_push_channel_id);
        String pushChannelName = getString(R.string.default_push_channel_name);

        if(pushTag != null) {
            pushChannelId = pushTag.getName();
            pushChannelName = pushTag.getDisplayName();
        }

        NotificationChannelUtils.createNotificationChannel(this, pushChannelId, pushChannelName);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, pushChannelId)
                .setSmallIcon(R.drawable.status_bar_ic)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setAutoCancel(true);
        mBuilder.setContentIntent(pi);
        Notification n = mBuilder.build();
        // Sound and vibration defaults are added to the built Notification, alongside the
        // auto-cancel flag.
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify((int) itemId, n);
        // Posted only after notify. The event carries no data, so subscribers learn only that a
        // push arrived.
        EventBus.getDefault().post(new pushReceivedEvent());
    }

    private PendingIntent createPendingIntent(Intent intent) {
        // The parent stack of the target activity is added under it, so Back from the opened
        // screen leads into the app rather than out of it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Each notification gets its own request code, so intents that differ only in extras do
        // not share one PendingIntent and each notification keeps its own extras.
        return stackBuilder.getPendingIntent(requestCode.incrementAndGet(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static class pushReceivedEvent {}

    public boolean arePushNotificationsEnabled() {
        return PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled();
    }

}
