package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;

import java.util.UUID;

/**
 * Settings shared by every festival app in the package: which app is active. Defaults come from
 * the GP_* resources.
 */
public class GlobalPreferences extends PreferencesManager {
    GlobalPreferences(Context context) {
        super(context, GlobalPreferences.class.getSimpleName());
    }

    public int getActiveAppId() {
        return getInt("GP_PREF_001", getResInteger(R.integer.GP_DEFAULT_APP_ID));
    }

    public void putActiveAppId(int appId) {
        putInt("GP_PREF_001", appId);
    }

    /**
     * FEST: one festival; FEST_TOUR: a tour of events, whose events open the tour event screen.
     */
    public enum AppMode {
        FEST, FEST_TOUR
    }

    public AppMode getAppMode() {
        return AppMode.valueOf(getResString(R.string.GP_APP_MODE));
    }

    public boolean is24HourTimeEnabled() {
        return getBoolean("GP_24_HOUR_TIME", getResBoolean(R.bool.GP_24_HOUR_TIME));
    }

    public boolean hasProfileBioExpandedEnabled() {
        return getResBoolean(R.bool.GP_PROFILE_BIO_EXPANDED);
    }

    /**
     * Whether POIs can be marked as favourites, so a POI screen reads its POI afresh.
     */
    public boolean isPOIFavoritingEnabled() {
        return getResBoolean(R.bool.GP_POI_FAVORITING_ENABLED);
    }

    /**
     * Whether a vendor screen's map link opens the festival map.
     */
    public boolean hasClickableRetailHeader() {
        return getResBoolean(R.bool.GP_CLICKABLE_RETAIL_HEADER);
    }

    /**
     * Where the maps' image archives are, each named after its map's image folder (".zip").
     */
    public String getMapAssetsUrl() {
        return getString("GP_MAP_ASSETS_URL", getResString(R.string.GP_MAP_ASSETS_URL));
    }

    public void putMapAssetsUrl(String url) {
        putString("GP_MAP_ASSETS_URL", url);
    }

    /**
     * Whether the artist screen adds and removes events itself, rather than its host.
     */
    public boolean handleAddToScheduleInArtist() {
        return getResBoolean(R.bool.GP_HANDLE_ADD_TO_SCHEDULE_IN_ARTIST);
    }

    /**
     * The URL shortener's API, to which the long URL is appended.
     */
    public String getShortenerUrl() {
        return getString("GP_PREF_003", getResString(R.string.GP_SHORTENER_URL));
    }

    public void putShortenerUrl(String url) {
        putString("GP_PREF_003", url);
    }

    public String getFestivalName() {
        return getResString(R.string.GP_FESTIVAL_NAME);
    }

    public String getAppDatabaseName() {
        return getResString(R.string.GP_APP_DATABASE_NAME);
    }

    public String getGlobalDatabaseName() {
        return getResString(R.string.GP_GLOBAL_DATABASE_NAME);
    }

    /**
     * Base URL of the festival API (the data package and single items).
     */
    public String getFestApiUrl() {
        return getString("GP_PREF_002", getResString(R.string.GP_FEST_API_URL));
    }

    public void putFestApiUrl(String url) {
        putString("GP_PREF_002", url);
    }

    public String getSpotifySignupUrl() {
        return getResString(R.string.GP_SPOTIFY_SIGNUP_URL);
    }

    /**
     * Base URL of the Spotify Web API.
     */
    public String getSpotifyApiUrl() {
        return getString("GP_SPOTIFY_API_URL", getResString(R.string.GP_SPOTIFY_API_URL));
    }

    public void putSpotifyApiUrl(String url) {
        putString("GP_SPOTIFY_API_URL", url);
    }

    /**
     * The radio's now-playing feed.
     */
    public String getRadioNowPlayingUrl() {
        return getString("GP_RADIO_NOW_PLAYING_URL", getResString(R.string.GP_RADIO_NOW_PLAYING_URL));
    }

    public void putRadioNowPlayingUrl(String url) {
        putString("GP_RADIO_NOW_PLAYING_URL", url);
    }

    /**
     * Base URL of the Citizen user-account API; the Citizen app id follows it.
     */
    public String getCitizenApiUrl() {
        return getString("GP_CITIZEN_API_URL", getResString(R.string.GP_CITIZEN_API_URL));
    }

    public void putCitizenApiUrl(String url) {
        putString("GP_CITIZEN_API_URL", url);
    }

    public boolean arePushNotificationsEnabled() {
        return getBoolean("GP_PUSH_NOTIFICATIONS_ENABLED", getResBoolean(R.bool.GP_PUSH_NOTIFICATIONS_ENABLED));
    }

    public void putPushNotificationsEnabled(boolean enabled) {
        putBoolean("GP_PUSH_NOTIFICATIONS_ENABLED", enabled);
    }

    /**
     * This install's id, made the first time it is asked for.
     */
    public synchronized String getDeviceId() {
        String deviceId = getString("GP_DEVICE_ID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            putString("GP_DEVICE_ID", deviceId);
        }
        return deviceId;
    }

    /**
     * The analytics tracking id.
     */
    public String getGAKey() {
        return getResString(R.string.GP_GA_KEY);
    }

    public String getFeedbackEmailAddress() {
        return getResString(R.string.GP_FEEDBACK_EMAIL_ADDRESS);
    }

    /**
     * How My Schedule is synced: not at all, by Facebook, by account (DoStuffSync) or by the
     * two-way schedule service (NOVA).
     */
    public enum SyncMode {
        NONE, FACEBOOK, DO_STUFF, NOVA
    }

    public SyncMode getSyncMode() {
        return SyncMode.valueOf(getString("GP_SYNC_MODE", getResString(R.string.GP_SYNC_MODE)));
    }

    /**
     * A flag stored under its resource's name, defaulting to the resource.
     */
    private boolean flag(String name, int resId) {
        return getBoolean(name, getResBoolean(resId));
    }

    public boolean hasSyncBanner() {
        return flag("GP_SYNC_BANNER", R.bool.GP_SYNC_BANNER);
    }

    public boolean requiresLoginForSchedule() {
        return flag("GP_SCHEDULE_REQUIRES_LOGIN", R.bool.GP_SCHEDULE_REQUIRES_LOGIN);
    }

    /**
     * Whether the user has logged in to a schedule sync: an account, the two-way sync or Facebook.
     */
    public boolean isSchedLoggedIn() {
        AppPreferences app = PreferencesFactory.getActiveAppPreferences();
        return app.isScheduleSyncLoggedIn() || app.isNovaSyncLoggedIn()
                || PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
    }

    /**
     * Whether the sync prompt may be skipped once it has been answered.
     */
    public boolean hasLineupSyncPromptEnabled() {
        return flag("GP_LINEUP_SYNC_PROMPT", R.bool.GP_LINEUP_SYNC_PROMPT);
    }

    public boolean hasSyncPromptShown() {
        return getBoolean("GP_SYNC_PROMPT_SHOWN", false);
    }

    public void setSyncPromptShown(boolean shown) {
        putBoolean("GP_SYNC_PROMPT_SHOWN", shown);
    }

    /**
     * The label of the sync prompt's account button.
     */
    public CharSequence getPostiveAlertButton() {
        return getResString(R.string.GP_POSITIVE_ALERT_BUTTON);
    }

    public boolean hasScheduleShareEnabled() {
        return flag("GP_SCHEDULE_SHARE", R.bool.GP_SCHEDULE_SHARE);
    }

    /**
     * Base URL of the festival's web services (the account schedule sync), without a trailing "/".
     */
    public String getServerHost() {
        return getString("GP_SERVER_HOST", getResString(R.string.GP_SERVER_HOST));
    }

    public void putServerHost(String url) {
        putString("GP_SERVER_HOST", url);
    }

    /**
     * The two-way schedule sync service.
     */
    public String getScheduleSyncUrl() {
        return getString("GP_SCHEDULE_SYNC_URL", getResString(R.string.GP_SCHEDULE_SYNC_URL));
    }

    public void putScheduleSyncUrl(String url) {
        putString("GP_SCHEDULE_SYNC_URL", url);
    }

    /**
     * Base URL of the Facebook graph, where the friends' shared schedules are read.
     */
    public String getFacebookGraphUrl() {
        return getString("GP_FACEBOOK_GRAPH_URL", getResString(R.string.GP_FACEBOOK_GRAPH_URL));
    }

    public void putFacebookGraphUrl(String url) {
        putString("GP_FACEBOOK_GRAPH_URL", url);
    }

    /**
     * Base URL of the presence service (proximity rules, logs and live messages), ending in "/".
     */
    public String getPresenceUrl() {
        return getString("GP_PRESENCE_URL", getResString(R.string.GP_PRESENCE_URL));
    }

    public void putPresenceUrl(String url) {
        putString("GP_PRESENCE_URL", url);
    }

    public String getProximityDatabaseName() {
        return getResString(R.string.GP_PROXIMITY_DATABASE_NAME);
    }

    /**
     * Whether the user takes notifications from beacons and geofences on the festival site.
     */
    public boolean isOnSiteNotificationsEnabled() {
        return getBoolean("GP_ON_SITE_NOTIFICATIONS_ENABLED", getResBoolean(R.bool.GP_ON_SITE_NOTIFICATIONS_ENABLED));
    }

    public void putOnSiteNotificationsEnabled(boolean enabled) {
        putBoolean("GP_ON_SITE_NOTIFICATIONS_ENABLED", enabled);
    }

    /**
     * The device's last known location.
     */
    public void setLatitude(double latitude) {
        putDouble("GP_LATITUDE", latitude);
    }

    public void setLongitude(double longitude) {
        putDouble("GP_LONGITUDE", longitude);
    }
}
