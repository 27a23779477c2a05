package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;

/**
 * Settings of one festival app. Defaults come from the AP_* resources.
 */
public class AppPreferences extends AppAwarePreferences {
    AppPreferences(Context context, int appId) {
        super(context, AppPreferences.class.getSimpleName(), appId);
    }

    /**
     * Whether the data package is asked for in the device's language.
     */
    public boolean isLocalizedPackage() {
        return getResBoolean(R.bool.AP_LOCALIZED_PACKAGE);
    }

    /**
     * The festival's address for photos sent from the camera's share dialog.
     */
    public String getFestEmail() {
        return getResString(R.string.AP_FEST_EMAIL);
    }

    public int getAccentColor() {
        return getResColor(R.color.AP_ACCENT_COLOR);
    }

    public String getSpotifyClientId() {
        return getResString(R.string.AP_SPOTIFY_CLIENT_ID);
    }

    public String getSpotifyRedirectUri() {
        return getResString(R.string.AP_SPOTIFY_REDIRECT_URI);
    }

    /**
     * The tabs of the profile screens, each with its place given by AP_PROFILE_TAB_SORT.
     */
    public enum ProfileTab {
        ARTIST_SCHEDULE, ARTIST_ABOUT, STAGE_SCHEDULE, STAGE_ABOUT, PARKING_ABOUT
    }

    public int getProfileTabSort(ProfileTab tab) {
        return getContext().getResources().getIntArray(R.array.AP_PROFILE_TAB_SORT)[tab.ordinal()];
    }

    /**
     * A flag stored under its resource's name, defaulting to the resource.
     */
    private boolean flag(String name, int resId) {
        return getBoolean(name, getResBoolean(resId));
    }

    public boolean hasLikesEnabled() {
        return flag("AP_LIKES_ENABLED", R.bool.AP_LIKES_ENABLED);
    }

    public boolean isArtistSharingEnabled() {
        return flag("AP_ARTIST_SHARING_ENABLED", R.bool.AP_ARTIST_SHARING_ENABLED);
    }

    public boolean isStageSharingEnabled() {
        return flag("AP_STAGE_SHARING_ENABLED", R.bool.AP_STAGE_SHARING_ENABLED);
    }

    public boolean isParkingSharingEnabled() {
        return flag("AP_PARKING_SHARING_ENABLED", R.bool.AP_PARKING_SHARING_ENABLED);
    }

    public boolean isTbdEventsEnabled() {
        return flag("AP_TBD_EVENTS_ENABLED", R.bool.AP_TBD_EVENTS_ENABLED);
    }

    public boolean hideEventTypeColor() {
        return flag("AP_HIDE_EVENT_TYPE_COLOR", R.bool.AP_HIDE_EVENT_TYPE_COLOR);
    }

    public boolean getShouldRemoveMySchedule() {
        return flag("AP_REMOVE_MY_SCHEDULE", R.bool.AP_REMOVE_MY_SCHEDULE);
    }

    public boolean getShouldShowSponsorMenuItem() {
        return flag("AP_SPONSOR_MENU_ITEM", R.bool.AP_SPONSOR_MENU_ITEM);
    }

    public boolean getAlwaysShowParticipantNames() {
        return flag("AP_ALWAYS_SHOW_PARTICIPANT_NAMES", R.bool.AP_ALWAYS_SHOW_PARTICIPANT_NAMES);
    }

    public boolean shouldUseDefaultMultiArtistText() {
        return flag("AP_DEFAULT_MULTI_ARTIST_TEXT", R.bool.AP_DEFAULT_MULTI_ARTIST_TEXT);
    }

    public boolean getEventReviewsEnabled() {
        return flag("AP_EVENT_REVIEWS_ENABLED", R.bool.AP_EVENT_REVIEWS_ENABLED);
    }

    public boolean shouldProfileShowMap() {
        return flag("AP_PROFILE_SHOW_MAP", R.bool.AP_PROFILE_SHOW_MAP);
    }

    public boolean shouldShowShortlinkInShareMessage() {
        return flag("AP_SHORTLINK_IN_SHARE_MESSAGE", R.bool.AP_SHORTLINK_IN_SHARE_MESSAGE);
    }

    /**
     * The package of the ticket seller's app that opens ticket links, or "".
     */
    public String getBuyTicketsDeepLink() {
        return getString("AP_BUY_TICKETS_DEEP_LINK", getResString(R.string.AP_BUY_TICKETS_DEEP_LINK));
    }

    public boolean hasBuyTicketsDeepLink() {
        return getBuyTicketsDeepLink().length() > 0;
    }

    /**
     * The app id of this festival app in the Citizen user-account service.
     */
    public String getCitizenAppId() {
        return getResString(R.string.AP_CITIZEN_APP_ID);
    }

    /**
     * The news feed that push messages are stored in.
     */
    public long getPushFeedTypeId() {
        return getResInteger(R.integer.AP_PUSH_FEED_TYPE_ID);
    }

    /**
     * Whether the latest post of the push token to Citizen worked.
     */
    public boolean postedPushTokenToCitizen() {
        return getBoolean("AP_POSTED_PUSH_TOKEN_TO_CITIZEN", false);
    }

    public void setPostedPushTokenToCitizen(boolean posted) {
        putBoolean("AP_POSTED_PUSH_TOKEN_TO_CITIZEN", posted);
    }

    /**
     * The live story page of the festival, shown on the developer screen.
     */
    public String getLiveStoryUrl() {
        return getResString(R.string.AP_LIVE_STORY_URL);
    }

    /**
     * How many items a Discover category loads at most.
     */
    public int getItemsPerCategory() {
        return getResInteger(R.integer.AP_DISCOVER_ITEMS_PER_CATEGORY);
    }

    public int getMinItemsPerCategory() {
        return getResInteger(R.integer.AP_DISCOVER_MIN_ITEMS_PER_CATEGORY);
    }

    public boolean isDiscoverOrderShuffled() {
        return flag("AP_DISCOVER_ORDER_SHUFFLED", R.bool.AP_DISCOVER_ORDER_SHUFFLED);
    }

    /**
     * Whether Discover picks its featured artists at random instead of in their featured order.
     */
    public boolean isLoadDiscoverFeaturedArtistsRandom() {
        return flag("AP_DISCOVER_FEATURED_ARTISTS_RANDOM", R.bool.AP_DISCOVER_FEATURED_ARTISTS_RANDOM);
    }

    /**
     * The map pin category whose POIs Discover shows.
     */
    public long getDiscoverPOICategoryId() {
        return getResInteger(R.integer.AP_DISCOVER_POI_CATEGORY_ID);
    }

    public boolean isGridViewEnabled() {
        return flag("AP_GRID_VIEW_ENABLED", R.bool.AP_GRID_VIEW_ENABLED);
    }

    public boolean isLineupSponsorsEnabled() {
        return flag("AP_LINEUP_SPONSORS_ENABLED", R.bool.AP_LINEUP_SPONSORS_ENABLED);
    }

    /**
     * The account the schedule sync logged in with (stored after its first successful sync).
     */
    public boolean isScheduleSyncLoggedIn() {
        return getScheduleSyncUsername().length() > 0;
    }

    public String getScheduleSyncUsername() {
        return getString("AP_SCHEDULE_SYNC_USERNAME", "");
    }

    public void setScheduleSyncUsername(String username) {
        putString("AP_SCHEDULE_SYNC_USERNAME", username);
    }

    public String getScheduleSyncPassword() {
        return getString("AP_SCHEDULE_SYNC_PASSWORD", "");
    }

    public void setScheduleSyncPassword(String password) {
        putString("AP_SCHEDULE_SYNC_PASSWORD", password);
    }

    /**
     * The two-way sync's account, and whether its last sync accepted it.
     */
    public String getNovaSyncUsername() {
        return getString("AP_NOVA_SYNC_USERNAME", "");
    }

    public void setNovaSyncUsername(String username) {
        putString("AP_NOVA_SYNC_USERNAME", username);
    }

    public String getNovaSyncPassword() {
        return getString("AP_NOVA_SYNC_PASSWORD", "");
    }

    public void setNovaSyncPassword(String password) {
        putString("AP_NOVA_SYNC_PASSWORD", password);
    }

    public boolean isNovaSyncLoggedIn() {
        return getBoolean("AP_NOVA_SYNC_LOGGED_IN", false);
    }

    public void novaSyncLoggedIn(boolean loggedIn) {
        putBoolean("AP_NOVA_SYNC_LOGGED_IN", loggedIn);
    }

    /**
     * The event ids ("1,2,3") on the schedule at the last two-way sync.
     */
    public String getSyncedEventIds() {
        return getString("AP_SYNCED_EVENT_IDS", "");
    }

    public void setSyncedEventIds(String ids) {
        putString("AP_SYNCED_EVENT_IDS", ids);
    }

    /**
     * Whether this app reacts to its presence rules (beacons and geofences) at all.
     */
    public boolean hasProximityFrameworkEnabled() {
        return flag("AP_PROXIMITY_FRAMEWORK_ENABLED", R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED);
    }

    public boolean hasBeaconFrameworkEnabled() {
        return flag("AP_BEACON_FRAMEWORK_ENABLED", R.bool.AP_BEACON_FRAMEWORK_ENABLED);
    }

    public boolean hasGeofenceFrameworkEnabled() {
        return flag("AP_GEOFENCE_FRAMEWORK_ENABLED", R.bool.AP_GEOFENCE_FRAMEWORK_ENABLED);
    }

    /**
     * Whether the user takes notifications from LISNR audio tones.
     */
    public boolean isLisnrNotificationsEnabledByUser() {
        return flag("AP_LISNR_NOTIFICATIONS_ENABLED", R.bool.AP_LISNR_NOTIFICATIONS_ENABLED);
    }

    /**
     * The news feed that proximity messages are stored in.
     */
    public long getOnSiteFeedTypeId() {
        return getResInteger(R.integer.AP_ON_SITE_FEED_TYPE_ID);
    }

    /**
     * The beacon scan periods, in milliseconds.
     */
    public int getBackgroundScanPeriod() {
        return getResInteger(R.integer.AP_BACKGROUND_SCAN_PERIOD);
    }

    public int getBackgroundScanBetweenPeriod() {
        return getResInteger(R.integer.AP_BACKGROUND_SCAN_BETWEEN_PERIOD);
    }

    public int getForegroundScanPeriod() {
        return getResInteger(R.integer.AP_FOREGROUND_SCAN_PERIOD);
    }

    public int getForegroundScanBetweenPeriod() {
        return getResInteger(R.integer.AP_FOREGROUND_SCAN_BETWEEN_PERIOD);
    }

    public int getRegionExitPeriod() {
        return getResInteger(R.integer.AP_REGION_EXIT_PERIOD);
    }

    /**
     * This app's exposition and access token at the presence service.
     */
    public long getPresenceExpoId() {
        return getResInteger(R.integer.AP_PRESENCE_EXPO_ID);
    }

    public String getPresenceToken() {
        return getResString(R.string.AP_PRESENCE_TOKEN);
    }

    /**
     * The etag of the stored presence configuration, "" before the first download.
     */
    public String getPresenceConfigurationEtag() {
        return getString("AP_PRESENCE_CONFIGURATION_ETAG", "");
    }

    public void setPresenceConfigurationEtag(String etag) {
        putString("AP_PRESENCE_CONFIGURATION_ETAG", etag);
    }
}
