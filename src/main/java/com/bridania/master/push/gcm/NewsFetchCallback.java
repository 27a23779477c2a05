package com.bridania.master.push.gcm;

import android.app.PendingIntent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.model.News;
import com.bridania.master.preferences.GlobalPreferences;

/**
 * Ends a deep-link push once the linked item is fetched and stored: makes the app that was active
 * before active again, stores the message's news row and shows its notification. The
 * notification is shown also when the item could not be fetched.
 */
class NewsFetchCallback implements FestApiClient.FestApiCallback {
    private final GCMIntentService service;
    private final GlobalPreferences globalPrefs;
    private final int previousAppId;
    private final PendingIntent pendingIntent;
    private final News newsItem;

    NewsFetchCallback(GCMIntentService service, GlobalPreferences globalPrefs, int previousAppId, PendingIntent pendingIntent, News newsItem) {
        this.service = service;
        this.globalPrefs = globalPrefs;
        this.previousAppId = previousAppId;
        this.pendingIntent = pendingIntent;
        this.newsItem = newsItem;
    }

    @Override
    public void onComplete(FestModel item) {
        globalPrefs.putActiveAppId(previousAppId);
        service.addNewsItemToDb(newsItem);
        service.sendNotification(pendingIntent, newsItem, service.pushTag);
    }
}
