/*
 * Coordinates proximity detection: it loads rule, group and reaction definitions from the server,
 * registers beacon and geofence rules with their managers, and turns each rule trigger into group
 * progress, stored news items, system notifications and an uploaded log. One instance, created by
 * init, is reached through getInstance by the static helpers and background tasks, and the static
 * context and location client are shared by every call. refreshData fetches and parses data on
 * background tasks, then RegisterRulesTask clears and re-adds rules before registering or binding
 * the managers. triggerRule applies rule cooldowns and group modes, calls fireReactions for
 * completed groups, and fireReactions passes message reactions to showNotification.
 */
package com.bridania.master.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.TimeWindow;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Singleton-style proximity coordinator that also acts as the ProximityCallback handed to the
 * beacon manager, so beacon detections arrive through triggerRule.
 */
public class ProximityManager implements ProximityCallback{
    static final String TAG = ProximityManager.class.getSimpleName();

    /**
     * Holds the context passed to the most recent constructor call; getApplicationContext and
     * showNotification read it, so it must be set before either runs.
     */
    private static Context context;
    /**
     * Set only by init and only when still null, so later init calls keep the first instance;
     * static helpers return early or depend on it being non-null.
     */
    private static ProximityManager instance;
    /**
     * Shared location client, built lazily by initGoogleApiClient and reused by triggerRule to
     * read the last known location.
     */
    private static GoogleApiClient googleApiClient;

    private boolean ready = false;
    /**
     * Compared against the current time in fireReactions to space out reaction handling by 500 ms.
     */
    private long lastSendTime;

    private FestBeaconManager beaconManager;
    private GeofenceManager geofenceManager;
    /**
     * Rebuilt empty at the start of every triggerRule call and filled by fireReactions, so it only
     * holds reactions fired by the current trigger when the log is posted.
     */
    private ArrayList<Reaction> reactions;

    /**
     * Creates both managers up front; the location client is only started when location permission
     * is already granted, otherwise triggerRule creates it later.
     */
    public ProximityManager(Context context) {
        ProximityManager.context = context;

        beaconManager = new FestBeaconManager(context, this);
        geofenceManager = new GeofenceManager(context);

        if (PermissionsManager.isLocationPermissionGranted(context)) {
            initGoogleApiClient(context);
        }
    }

    public static ProximityManager getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    private String getString(int id) {
        return getApplicationContext().getResources().getString(id);
    }

    /**
     * Handles one rule detection: rejects unknown rules, wrong-direction geofence events and calls
     * inside the rule cooldown, then advances every group that contains the rule and finally posts
     * a log. Example: a rule with interval 60000 that last fired 30000 ms ago returns at the
     * cooldown check and logs nothing.
     */
    @Override
    public void triggerRule(String ruleId, boolean entry, int rssi) {
        ArrayList<Rule> rules = new ArrayList<Rule>();
        final ArrayList<Group> completedGroups = new ArrayList<>();
        ArrayList<Group> firedGroups = new ArrayList<>();
        reactions = new ArrayList<>();
        // Long.valueOf throws NumberFormatException for a non-numeric id, so ruleId must be a
        // decimal rule id.
        Rule rule = Rule.getRuleForId(Long.valueOf(ruleId));

        if (rule == null) {
            return;
        } else {
            String ruleType = rule.type.toString();
            // The signal strength is stored on the rule so it travels with the rule in the
            // persisted record and the posted log.
            rule.rssi = rssi;

            // A geofence rule reacts to one direction only: an entry-mode rule ignores exit events
            // and an exit-mode rule ignores entry events. Beacon and other rule types skip this
            // check.
            if ((rule.type == Rule.Type.geo) &&
                (((rule.mode == Rule.Mode.entry) && (entry == false)) ||
                ((rule.mode == Rule.Mode.exit) && (entry == true)))) {
                return;
            } else {
                long currentTime = System.currentTimeMillis();
                // Cooldown in milliseconds measured from the last accepted trigger; a rule that
                // has never fired has a timestamp far in the past, assuming it starts at zero.
                if (currentTime - rule.timestamp < rule.interval) {
                    return;
                }

                // The timestamp is updated in memory before the preference check, but it is only
                // saved when the matching notification preference is on.
                rule.timestamp = currentTime;

                // Persistence is gated per channel: beacon and geo types need on-site
                // notifications enabled, lisnr types need the user's lisnr setting; with both off
                // the rule is still added to the log list.
                if (PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled() && (ruleType.contains("beacon") || ruleType.contains("geo"))) {
                    ProximityBaseModel.createOrUpdate(rule);
                } else if (PreferencesFactory.getActiveAppPreferences().isLisnrNotificationsEnabledByUser() && ruleType.contains("lisnr")) {
                    ProximityBaseModel.createOrUpdate(rule);
                }
                rules.add(rule);

                AnalyticsManagerVersion4.trackEvent(getApplicationContext(),
                        getString(R.string.analytics_category_proximity),
                        getString(R.string.analytics_action_proximity_rule),
                        String.valueOf(rule.name));

                // getting group information
                List<Group> groups = Group.getGroupsWithRuleId(rule.id);
                // Each group holding this rule is advanced according to its mode; groups from
                // other rules are untouched.
                if (groups != null) {
                    for (Group group : groups) {
                        // An or-group completes on any single rule, so it is marked started and
                        // finished at once and its reactions fire immediately.
                        if (group.mode == Group.Mode.or) {
                            group.lastReactionTime = System.currentTimeMillis();
                            group.startTime = System.currentTimeMillis();
                            group.finishTime = System.currentTimeMillis();
                            firedGroups.add(group);
                            completedGroups.add(group);
                            fireReactions(group.id, ruleType);
                        } else if (group.mode == Group.Mode.and) {
                            // If the group's interval has passed since its last activity, progress
                            // restarts with only this rule; the lastReactionTime != 0 test keeps a
                            // never-used group from taking this branch.
                            if ((currentTime - group.lastReactionTime) >= group.interval && group.lastReactionTime != 0) {
                                group.lastReactionTime = System.currentTimeMillis();
                                group.firedRuleIds.clear();
                                group.firedRuleIds.add(rule.id);
                            } else if (group.firedRuleIds.size() == 0) {
                                group.firedRuleIds.add(rule.id);
                                group.lastReactionTime = System.currentTimeMillis();
                                group.startTime = System.currentTimeMillis();
                                firedGroups.add(group);
                            } else if (!(group.firedRuleIds.contains(rule.id))) {
                                group.firedRuleIds.add(rule.id);
                                if (group.firedRuleIds.size() != group.ruleIds.size()) {
                                    group.lastReactionTime = System.currentTimeMillis();
                                } else {
                                    // Clearing before firing lets the next detection begin a new
                                    // attempt instead of counting toward a finished one.
                                    group.firedRuleIds.clear();
                                    group.lastReactionTime = System.currentTimeMillis();
                                    group.finishTime = System.currentTimeMillis();
                                    completedGroups.add(group);
                                    fireReactions(group.id, ruleType);
                                }
                            }
                            // Group progress is saved under the same per-channel preference rule
                            // as the rule itself, so with notifications off the progress stays in
                            // memory only.
                            if (PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled() && (ruleType.contains("beacon") || ruleType.contains("geo"))) {
                                ProximityBaseModel.createOrUpdate(group);
                            } else if (PreferencesFactory.getActiveAppPreferences().isLisnrNotificationsEnabledByUser() && ruleType.contains("lisnr")) {
                                ProximityBaseModel.createOrUpdate(group);
                            }
                        } else if (group.mode == Group.Mode.sequence) {
                            // Sequence groups share the restart-after-interval and first-rule
                            // handling of and-groups.
                            if ((currentTime - group.lastReactionTime) >= group.interval && group.lastReactionTime != 0) {
                                group.lastReactionTime = System.currentTimeMillis();
                                group.firedRuleIds.clear();
                                group.firedRuleIds.add(rule.id);
                            } else if (group.firedRuleIds.size() == 0) {
                                group.firedRuleIds.add(rule.id);
                                group.lastReactionTime = System.currentTimeMillis();
                                group.startTime = System.currentTimeMillis();
                                firedGroups.add(group);
                            } else if ((!(group.firedRuleIds.contains(rule.id))) && ((group.ruleIsNextRule(rule.id)))) {
                                group.firedRuleIds.add(rule.id);
                                if (group.firedRuleIds.size() != group.ruleIds.size()) {
                                    group.lastReactionTime = System.currentTimeMillis();
                                } else {
                                    group.firedRuleIds.clear();
                                    group.lastReactionTime = System.currentTimeMillis();
                                    group.finishTime = System.currentTimeMillis();
                                    completedGroups.add(group);
                                    fireReactions(group.id, ruleType);
                                }
                            }
                            if (PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled() && (ruleType.contains("beacon") || ruleType.contains("geo"))) {
                                ProximityBaseModel.createOrUpdate(group);
                            } else if (PreferencesFactory.getActiveAppPreferences().isLisnrNotificationsEnabledByUser() && ruleType.contains("lisnr")) {
                                ProximityBaseModel.createOrUpdate(group);
                            }
                        }
                    }
                }
            }
        }

        // Location stays null when the client is missing or not yet connected; in those cases a
        // connection is started for later calls and this trigger is logged without a position.
        Location location = null;
        // location info
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // The last known coordinates are also stored in global preferences for other
                    // readers.
                    PreferencesFactory.getGlobalPreferences().setLatitude(latitude);
                    PreferencesFactory.getGlobalPreferences().setLongitude(longitude);
                }
            } else {
                googleApiClient.connect();
            }
        } else {
            Log.e(TAG, "mGoogleApiClient is null");
            initGoogleApiClient(getApplicationContext());
        }

        // Only groups that started a new attempt in this call receive the location.
        if (firedGroups.size() > 0) {
            updateGroupLocations(firedGroups, location);
        }

        // Reaching here means the rule was accepted, so rules holds at least that rule and element
        // 0 supplies the type and name sent with the log.
        if (rules.size() > 0 || reactions.size() > 0 || completedGroups.size() > 0) {
            String ruleName = rules.get(0).name;
            String ruleType = rules.get(0).type.toString();
            ProximityClient.postLogs(ruleType, ruleName, rules, reactions, completedGroups, location, new ProximityClient.ProximityResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.e(TAG, "Posted Proximity logs");
                }

                @Override
                public void onFailure(int statusCode, String responseBody, JSONObject response) {
                    Log.e(TAG, "Error Posting Proximity logs. statusCode=" + statusCode);
                    Log.e(TAG, "Error response body: " + responseBody);
                    Log.e(TAG, "Error response JSON: " + response.toString());
                }
            });
        }
    }

    /**
     * Fires each reaction of a completed group, after checking the channel preference, the
     * reaction cooldown, its time windows and its reactions group limits. Message reactions become
     * stored news items with a notification; live message reactions are fetched on a background
     * task first. Fired reactions are appended to the reactions field for the log posted by
     * triggerRule.
     */
    private void fireReactions(long groupId, final String ruleType) {
        // The whole group is skipped when the channel of the triggering rule has notifications
        // turned off.
        if ((ruleType.contains("beacon") || ruleType.contains("geo")) && !PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()) {
            return;
        } else if (ruleType.contains("lisnr") && !PreferencesFactory.getActiveAppPreferences().isLisnrNotificationsEnabledByUser()) {
            return;
        }
        for (Reaction reaction : Reaction.getReactionsWithGroupId(groupId)) {
            // disable onsite
            if ((ruleType.contains("beacon") || ruleType.contains("geo")) && !PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()) {
                continue;
            // disable lisnr
            } else if (ruleType.contains("lisnr") && !PreferencesFactory.getActiveAppPreferences().isLisnrNotificationsEnabledByUser()) {
                continue;
            }

            // When the recorded send time is less than 500 ms old, the time is stamped and the
            // calling thread blocks for 500 ms before this reaction is handled.
            if ((System.currentTimeMillis() - lastSendTime) < 500) {
                lastSendTime = System.currentTimeMillis();
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Record fired reaction
            boolean shouldNotify = true;
            // A message reaction whose text is the literal string "null" is skipped without
            // touching cooldowns or counters.
            if ((reaction.type == Reaction.Type.message) && (reaction.plainMessage.equals("null"))) {
                continue;
            } else if ((reaction.type == Reaction.Type.message) || (reaction.type == Reaction.Type.msglive)) {
                long currentTime = System.currentTimeMillis();
                // Per-reaction cooldown in milliseconds since it last fired.
                if (currentTime - reaction.timestamp < reaction.interval) {
                    continue;
                }

                int foundTime = 0;
                // Every returned window still below its display cap is incremented and saved, and
                // any one of them lets the reaction continue; with no windows, or all windows at
                // their cap, the reaction is skipped.
                for (TimeWindow timeWindow : TimeWindow.getFilteredTimeWindows(reaction.id, currentTime)) {
                    if (timeWindow.displayCount < timeWindow.maxDisplays) {
                        timeWindow.displayCount = timeWindow.displayCount + 1;
                        ProximityBaseModel.createOrUpdate(timeWindow);
                        foundTime = 1;
                    }
                }
                // since timewindow is not valid, cannot proceed
                if (foundTime == 0) {
                    continue;
                }

                // if the reaction has groupId, Based on the groupId check if interval is passed, and only then fire the reaction
                if (reaction.reactionsGroupId != 0) {
                    ReactionsGroups reactionsGroups = ReactionsGroups.getReactionsGroupsForId(reaction.reactionsGroupId);
                    // reaction have a reactiongroupId but if invalid will need to not be filtered out
                    if (reactionsGroups != null) {
                        int firedCount = reactionsGroups.firedCount;
                        // just dont notifiy if max = 0
                        if (reactionsGroups.maxDisplays == 0) {
                            continue;
                        } else if (reactionsGroups.maxDisplays == -1) {
                            firedCount++;
                            reactionsGroups.firedCount = firedCount;
                            reactionsGroups.intervalStart = currentTime;
                            shouldNotify = true;
                        } else if (firedCount < reactionsGroups.maxDisplays) {
                            // fire and increment count
                            firedCount++;
                            reactionsGroups.firedCount = firedCount;
                            reactionsGroups.intervalStart = currentTime;
                            shouldNotify = true;
                        } else {
                            // we've reached max so we need to check interval
                            long startTime = reactionsGroups.intervalStart;
                            if (reactionsGroups.interval != -1 && currentTime - startTime < reactionsGroups.interval * 1000) {
                                shouldNotify = false;
                            } else if (firedCount < reactionsGroups.maxDisplays) {
                                // fire and increment count
                                firedCount++;
                                reactionsGroups.firedCount = firedCount;
                                reactionsGroups.intervalStart = currentTime;
                                shouldNotify = true;
                            } else if (reactionsGroups.interval == -1 || currentTime - startTime < reactionsGroups.interval * 1000) {
                                shouldNotify = false;
                            } else {
                                // interval has passed, reset interval start and firedCount
                                reactionsGroups.intervalStart = currentTime;
                                reactionsGroups.firedCount = 1;
                                shouldNotify = true;
                            }
                        }
                        // The group counters are saved whether or not the reaction ends up
                        // notifying.
                        ProximityBaseModel.createOrUpdate(reactionsGroups);
                    }
                    if (!shouldNotify) {
                        continue;
                    }
                }
                // The reaction cooldown restarts only once the reaction actually fires.
                reaction.timestamp = currentTime;
                ProximityBaseModel.createOrUpdate(reaction);

                AnalyticsManagerVersion4.trackEvent(getApplicationContext(),
                        getString(R.string.analytics_category_proximity),
                        getString(R.string.analytics_action_proximity_action),
                        String.valueOf(reaction.plainMessage));

                if (reaction.type == Reaction.Type.message) {
                    ContentValues values = new ContentValues();
                    // The news id adds the reaction id to the current time, and the int cast keeps
                    // the low 32 bits, which is also the value used as the notification id.
                    long newsId = TimeUtils.getCurrentTime() + reaction.id;
                    News appendNews = new News((int)newsId, reaction.plainMessage, reaction.richMessage, TimeUtils.getCurrentTime(), TimeUtils.getCurrentTime(), PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId());
                    ContentValues newsValues = appendNews.getContentValues(values);
                    ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), News.LOADER.getTableName(), News.LOADER.getIdColumnName(), newsValues);
                    showNotification((int) newsId, reaction.plainMessage, ruleType);
                    // Only reactions that pass every check above are included in the posted log.
                    reactions.add(reaction);
                } else if (reaction.type == Reaction.Type.msglive) {
                    // The live reaction is logged before the fetch completes, so it appears in the
                    // log even if retrieval fails.
                    reactions.add(reaction);
                    if ((ruleType.contains("beacon") || ruleType.contains("geo")) && !PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()) {
                        continue;
                    } else if (ruleType.contains("lisnr") && !PreferencesFactory.getActiveAppPreferences().isLisnrNotificationsEnabledByUser()) {
                        continue;
                    }

                    // The reaction is passed as the task argument; the callback stores and
                    // notifies the fetched message, and a missing reaction or a literal "null"
                    // text yields nothing.
                    Utils.executeSafely(new ProximityClient.LiveMsgRetrieverTask(new ProximityClient.LiveMsgRetrieverTask.LiveMsgRetrieverCallback() {
                        @Override
                        public void onSuccess(Reaction liveReaction) {
                            Log.e(TAG, "Successfully Retrieved LiveMsg");
                            if (liveReaction == null || (liveReaction.plainMessage.equals("null"))) {
                                return;
                            } else {
                                ContentValues values = new ContentValues();
                                long newsId = TimeUtils.getCurrentTime() + liveReaction.id;
                                // Unlike the message branch, the full long id is passed here, with
                                // the same time-plus-id formula.
                                News appendNews = new News(newsId, liveReaction.plainMessage, liveReaction.richMessage, TimeUtils.getCurrentTime(), TimeUtils.getCurrentTime(), PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId());
                                ContentValues newsValues = appendNews.getContentValues(values);
                                ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), News.LOADER.getTableName(), News.LOADER.getIdColumnName(), newsValues);
                                showNotification(newsId, liveReaction.plainMessage, ruleType);
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.e(TAG, "Error Retrieving LiveMsg");
                        }

                    }), new Reaction[]{reaction});
                }
            }
        }
    }

    /**
     * Posts a system notification that opens NewsDetailActivity for the stored news item, then
     * announces the arrival on the default EventBus. It requires an instance from init, because
     * the context comes from getInstance, and it re-checks the channel preference because the
     * live-message callback can call it later.
     */
    static void showNotification(long newsId, String plainMessage, String ruleType) {
        if ((ruleType.contains("beacon") || ruleType.contains("geo")) && !PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()) {
            return;
        } else if (ruleType.contains("lisnr") && !PreferencesFactory.getActiveAppPreferences().isLisnrNotificationsEnabledByUser()) {
            return;
        }

        Context context = ProximityManager.getInstance().getApplicationContext();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String fest_name = PreferencesFactory.getGlobalPreferences().getFestivalName();
        NotificationCompat.Builder mBuilder;

        // The notification channel is created before the builder so the notification has a channel
        // to post to on platforms that require one.
        NotificationChannelUtils.createNotificationChannel(context, "presence", "Presence");
        Intent notificationIntent = new Intent(context, NewsDetailActivity.class);
        notificationIntent.putExtra("news_id", newsId);
        notificationIntent.putExtra("showTitle", false);

        // Using the news id as the request code keeps pending intents for different items apart,
        // and FLAG_CANCEL_CURRENT replaces an existing matching one so its extras are current.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) newsId, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder = new NotificationCompat.Builder(context, "presence");
        // The message may contain HTML; Html.fromHtml turns it into plain text for the
        // notification body.
        Spanned spannedMessage = Html.fromHtml(plainMessage);
        String sMsg = spannedMessage.toString();

        mBuilder.setSmallIcon(R.drawable.status_bar_ic)
                .setContentTitle(fest_name)
                .setContentText(sMsg)
                .setContentIntent(contentIntent);

        Notification notification = mBuilder.build();

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The same int id as the pending intent, so a repeat with an equal id replaces the earlier
        // notification.
        mNotifyMgr.notify((int)newsId, notification);

        EventBus.getDefault().post(new ProximityRecievedEvent());
    }

    /**
     * Empty marker event posted after each proximity notification so subscribers can refresh.
     */
    public static class ProximityRecievedEvent{}


    /**
     * Creates the instance on the first call only, then fetches fresh data on every call.
     */
    public static void init(Context context) {
        if (null == instance) {
            instance = new ProximityManager(context);
        }
        refreshData();
    }

    /**
     * The BLE UI is not implemented, so this always returns false.
     */
    public static boolean shouldShowBLE_UI(Context context) {
        hasProximityFrameworkEnabled();
        return false;
    }

    /**
     * Master switch read from the active app preferences; refreshData and updateManagers do
     * nothing, or unbind, when it is off.
     */
    public static boolean hasProximityFrameworkEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    /**
     * Fetches proximity data and re-registers rules. On success the JSON is parsed in the
     * background before RegisterRulesTask runs, so registration sees the new rules; on any
     * failure, including a 304, rules already stored are registered again.
     */
    public static void refreshData() {
        if (getInstance() == null) {
            return;
        }
        if (hasProximityFrameworkEnabled()) {
            ProximityClient.getProximity(getInstance().getApplicationContext(), new ProximityClient.ProximityResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.e(TAG, "Retrieved Proximity JSON");
                    (new ParseProximityTask(response, new ParseProximityTask.ParseProximityTaskCallback() {
                        @Override
                        public void onFinished() {
                            RegisterRulesTask task = new RegisterRulesTask();
                            task.execute();
                        }
                    })).execute();

                }

                @Override
                public void onFailure(int statusCode, String responseBody, JSONObject response) {
                    Log.e(TAG, "Error Retrieving Proximity JSON or response was a 304");

                    RegisterRulesTask task = new RegisterRulesTask();
                    task.execute();
                }
            });
        }
    }

    /**
     * Re-registers stored rules without contacting the server.
     */
    public static void addRulesAndRegisterPresenceManagers() {
        RegisterRulesTask task = new RegisterRulesTask();
        task.execute();
    }

    /**
     * Binds or unbinds each manager to match its enabled flag and availability. When the framework
     * is off only the beacon manager is unbound and the geofence manager is left as it is.
     */
    public static void updateManagers() {
        if (getInstance() == null) {
            return;
        }
        if (!hasProximityFrameworkEnabled()) {
            getInstance().beaconManager.unBind();
            return;
        }
        if (FestBeaconManager.hasManagerEnabled()
                && getInstance().beaconManager.checkAvailability() ) {

            if (!getInstance().beaconManager.isBound()) {
                getInstance().beaconManager.bind();
            }
        } else {
            if (getInstance().beaconManager.isBound()) {
                getInstance().beaconManager.unBind();
            }
        }

        if (GeofenceManager.hasManagerEnabled()
                && getInstance().geofenceManager.checkAvailability()) {
            if (!getInstance().geofenceManager.isBound()) {
                getInstance().geofenceManager.bind();
            }
        } else {
            if (getInstance().geofenceManager.isBound()) {
                getInstance().geofenceManager.unBind();
            }
        }
    }


    /**
     * Background task that rebuilds manager registrations from every stored rule. It needs an
     * instance from init and does nothing without location permission.
     */
    private static final class RegisterRulesTask extends AsyncTask
    {
        @Override
        protected void onPostExecute(Object result) {

        }

        @Override
        protected Object doInBackground(Object... params) {
            // Without location permission it returns false before touching any manager or rule.
            boolean hasLocationPermissions = PermissionsManager.isLocationPermissionGranted(ContextHelper.getApplicationContext());
            if (!hasLocationPermissions) {
                return false;
            }

            // Existing rules are removed first so a refresh does not leave stale or duplicate
            // rules registered.
            if (FestBeaconManager.hasManagerEnabled()
                    && ProximityManager.getInstance().beaconManager.isBound()) {
                ProximityManager.getInstance().beaconManager.removeAllRules();
            }

            if (GeofenceManager.hasManagerEnabled()
                    && ProximityManager.getInstance().geofenceManager.isBound()) {
                ProximityManager.getInstance().geofenceManager.removeAllRules();
            }

            for (Rule rule : Rule.retrieveAll()) {
                if (rule.type == Rule.Type.beacon) {
                    // Beacon major and minor values are 16-bit unsigned, so a rule above 65535
                    // cannot match any beacon and is skipped with an error log.
                    if (rule.major > 65535 || rule.minor > 65535) {
                        Log.e(TAG, "Major/Minor value is greater than 65535 for Rule " + rule.id);
                        continue;
                    }
                    ProximityManager.getInstance().beaconManager.addRule(rule);
                } else if (rule.type == Rule.Type.geo) {
                    ProximityManager.getInstance().geofenceManager.addRule(rule);
                }
            }

            // A bound manager registers the newly added rules directly; an unbound one is bound
            // instead.
            if (ProximityManager.getInstance().geofenceManager.isBound()) {
                ProximityManager.getInstance().geofenceManager.registerGeofences();
            } else {
                ProximityManager.getInstance().geofenceManager.bind();
            }

            if (ProximityManager.getInstance().beaconManager.isBound()) {
                ProximityManager.getInstance().beaconManager.registerAllRegions();
            } else {
                ProximityManager.getInstance().beaconManager.bind();
            }

            return true;
        }
    }

    /**
     * Stores the same location, possibly null, on each group and saves it.
     */
    private static void updateGroupLocations(ArrayList<Group> groups, Location location) {
        for (Group group : groups) {
            group.setLocation(location);
            ProximityBaseModel.createOrUpdate(group);
        }
    }

    /**
     * Parses the fetched JSON on a background thread and calls back on the main thread when done.
     */
    private static final class ParseProximityTask extends AsyncTask
    {
        public interface ParseProximityTaskCallback {
            void onFinished();
        }

        JSONObject json;
        ParseProximityTaskCallback callback;

        public ParseProximityTask(JSONObject json, ParseProximityTaskCallback callback) {
            this.json = json;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Object result) {
            callback.onFinished();
        }

        @Override
        protected Object doInBackground(Object... params) {
            ProximityParser.parse(json);
            // Dropping the reference after parsing lets the response be garbage collected while
            // the task object lives on.
            json = null;
            return true;
        }
    }

    /**
     * Builds the shared location client once and connects it if needed. On connection the last
     * known position is copied into global preferences, and exceptions from the location call are
     * logged rather than thrown.
     */
    private void initGoogleApiClient(Context context) {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            try {
                                // The last location is fetched up to three times here; it is only
                                // read after a non-null check.
                                if (LocationServices.FusedLocationApi.getLastLocation(googleApiClient) != null) {
                                    double latitude = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLatitude();
                                    double longitude = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLongitude();
                                    PreferencesFactory.getGlobalPreferences().setLatitude(latitude);
                                    PreferencesFactory.getGlobalPreferences().setLongitude(longitude);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to get last location.", e);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {

                        }
                    }).build();
        } else {
            googleApiClient.isConnected();
        }

        // Connecting is asynchronous, so triggerRule only sees a location on a later call, after
        // the connection completes.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }
}
