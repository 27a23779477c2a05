/*
 * Keeps social-network settings for one app: usernames, URLs, widget ids, Facebook sharing titles
 * and image URLs. These are stored mostly as strings through the typed helpers inherited via
 * AppAwarePreferences, next to read-only resource switches and URLs. Getters fall back to an empty
 * string, to null, or to a resource value when nothing is stored. Hashtag setters strip a leading
 * "#" before storing. Facebook login state comes from the SDK's current access token, and FeedMode
 * turns a resource integer into the initial feed.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.master.R;
import com.facebook.AccessToken;

public class SocialPreferences extends AppAwarePreferences {
    /**
     * Package-private; the simple class name is the store name passed up together with appId.
     */
    SocialPreferences(Context context, int appId) {
        super(context, SocialPreferences.class.getSimpleName(), appId);
    }

    public void putInstagramUsername(String username) {
        putString("SP_SOCIAL_INSTAGRAM_USERNAME", username);
    }

    public String getInstagramUsername() {
        return getString("SP_SOCIAL_INSTAGRAM_USERNAME", "");
    }

    /**
     * Reads the key written by putgetInstagramNewsUrl.
     */
    public String getInstagramUrl() {
        return getString("SP_SOCIAL_INSTAGRAM_NEWS_URL", "");
    }

    public void putgetInstagramNewsUrl(String url) {
        putString("SP_SOCIAL_INSTAGRAM_NEWS_URL", url);
    }

    public String getInstagramSocialUrl() {
        return getString("SP_SOCIAL_INSTAGRAM_SOCIAL_URL", "");
    }

    public void putgetInstagramSocialUrl(String url) {
        putString("SP_SOCIAL_INSTAGRAM_SOCIAL_URL", url);
    }

    public void putInstragramAccountId(String instagramAccountId) {
        putString("SP_PREF_008", instagramAccountId);
    }

    public void putTwitterHashName(String hashName) {
        // Stored without one leading "#", so "#fest" is saved and later returned as "fest".
        putString("SP_PREF_004", stripHashPrefix(hashName));
    }

    public String getTwitterHashName() {
        return getString("SP_PREF_004", "");
    }

    /**
     * Returns a boxed Boolean. A stored value wins over the resource flag, which is read on every
     * call.
     */
    public Boolean showTwitterAtName() {
        return getBoolean("SP_PREF_020", getResBoolean(R.bool.SP_SOCIAL_TWITTER_SHOW_AT_NAME));
    }

    public void putTwitterAtName(String atName) {
        putString("SP_PREF_003", atName);
    }

    public String getTwitterAtName() {
        return getString("SP_PREF_003", "");
    }

    public void putTwitterNewsUrl(String url) {
        putString("SP_SOCIAL_TWITTER_NEWS_URL", url);
    }

    public void putTwitterSocialUrl(String url) {
        putString("SP_SOCIAL_TWITTER_SOCIAL_URL", url);
    }

    public String getPhotoUrl() {
        return getResString(R.string.SP_PHOTO_URL);
    }

    public boolean isFacebookLoggedIn() {
        // Reflects only the Facebook SDK's current token; nothing stored by this class affects the
        // result.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Whether the user shares their schedule with their Facebook friends.
     */
    public void putScheduleSharing(boolean sharing) {
        putBoolean("SP_SCHEDULE_SHARING", sharing);
    }

    public boolean hasCustomFacebookBtnEnabled() {
        return getResBoolean(R.bool.SP_FACEBOOK_CUSTOM_BTN_ENABLED);
    }

    public void putFacebookUserName(String username) {
        putString("SP_PREF_007", username);
    }

    public String getFacebookUserName() {
        return getString("SP_PREF_007", "");
    }

    public void putFacebookPageID(String pageId) {
        putString("SP_SOCIAL_FACEBOOK_PAGE_ID", pageId);
    }

    public String getFacebookPageID() {
        return getString("SP_SOCIAL_FACEBOOK_PAGE_ID", "");
    }

    public String getFacebookAppId() {
        // The empty string is passed as a format argument, so a resource without a format
        // specifier comes back unchanged.
        return getResString(R.string.facebook_app_id, "");
    }

    public void putFacebookApiSecret(String apiSecret) {
        putString("SP_PREF_016", apiSecret);
    }

    public String getFacebookAppSecret() {
        // Returns null when unset, as getTwitterMentionsWidgetId does, unlike the "" default of
        // most getters here.
        return getString("SP_PREF_016", null);
    }

    public void putFacebookShareTitleLocation(String shareTitleLocation) {
        putString("SP_PREF_013", shareTitleLocation);
    }

    public void putFacebookShareTitleSchedule(String shareTitleSchedule) {
        putString("SP_PREF_014", shareTitleSchedule);
    }

    public void putFacebookShareLocationImageUrl(String locationImageUrl) {
        putString("SP_PREF_011", locationImageUrl);
    }

    public String getFacebookShareLocationImageUrl() {
        // A stored URL overrides the resource default. The resource string is still looked up on
        // every call because it is evaluated as the default argument.
        return getString("SP_PREF_011", getResString(R.string.SP_FACEBOOK_SHARE_LOCATION_IMAGE_URL));
    }

    public void putFacebookShareScheduleImageUrl(String scheduleImageUrl) {
        putString("SP_PREF_012", scheduleImageUrl);
    }

    public String getFacebookShareScheduleImageUrl() {
        // Same override rule as getFacebookShareLocationImageUrl.
        return getString("SP_PREF_012", getResString(R.string.SP_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL));
    }

    public void putFacebookShareAppNamespace(String appNamespace) {
        putString("SP_PREF_010", appNamespace);
    }

    public String getFacebookShareAppNamespace() {
        // Same override rule as getFacebookShareLocationImageUrl, with the namespace resource as
        // the fallback.
        return getString("SP_PREF_010", getResString(R.string.SP_FACEBOOK_SHARE_APP_NAMESPACE));
    }

    public void putTwitterMentionsWidgetId(String widgetId) {
        putString("SP_PREF_006", widgetId);
    }

    public String getTwitterMentionsWidgetId() {
        return getString("SP_PREF_006", null);
    }

    public void putTwitterHashtagWidgetId(String widgetId) {
        putString("SP_PREF_019", widgetId);
    }

    public void putInstagramHashTag(String hashTag) {
        // Stored without a leading "#", like the Twitter hash name.
        putString("SP_PREF_009", stripHashPrefix(hashTag));
    }

    public String getInstagramHashTag() {
        return getString("SP_PREF_009", "");
    }

    public void putTwitterUserWidgetId(String widgetId) {
        putString("SP_PREF_005", widgetId);
    }

    public boolean hasMassRelevanceEnabled() {
        return getResBoolean(R.bool.SP_MASS_RELEVANCE_ENABLED);
    }

    public String getMassRelevanceUrl() {
        return getResString(R.string.SP_MASS_RELEVANCE_URL);
    }

    public void putSnapchatUsername(String username) {
        putString("SP_SOCIAL_SNAPCHAT_USERNAME", username);
    }

    public String getSnapchatUsername() {
        return getString("SP_SOCIAL_SNAPCHAT_USERNAME", "");
    }

    public void putYoutubeUsername(String username) {
        putString("SP_SOCIAL_YOUTUBE_USERNAME", username);
    }

    public String getYoutubeUsername() {
        return getString("SP_SOCIAL_YOUTUBE_USERNAME", "");
    }

    public void putYoutubeChannelUrl(String channelUrl) {
        putString("SP_SOCIAL_YOUTUBE_CHANNEL_URL", channelUrl);
    }

    public String getYoutubeChannelUrl() {
        return getString("SP_SOCIAL_YOUTUBE_CHANNEL_URL", "");
    }

    /**
     * Removes at most one leading "#", so "##tag" becomes "#tag". Null and "" are returned
     * unchanged, without calling startsWith.
     */
    private static String stripHashPrefix(String hash) {
        if (!TextUtils.isEmpty(hash) && hash.startsWith("#")) {
            return hash.substring(1);
        }
        else {
            return hash;
        }
    }

    public FeedMode getInitialFeedMode() {
        // Throws IllegalArgumentException when the resource integer is not 0, 1 or 2.
        return FeedMode.getInitialFeed(getResInteger(R.integer.SP_INITIAL_SOCIAL_MODE));
    }

    public enum FeedMode {
        FEED(0),
        REPLY(1),
        INSTAGRAM(2);

        /**
         * Code compared by getInitialFeed; it currently equals each constant's ordinal.
         */
        private int value;
        FeedMode(int value) {
            this.value = value;
        }

        /**
         * Linear search over values(): 1 gives REPLY, and 5 throws.
         */
        public static FeedMode getInitialFeed(int value) {
            for(FeedMode feedMode : FeedMode.values()) {
                if(feedMode.value == value) {
                    return feedMode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    /**
     * Pairs an expiry value with an access token; both fields are public and mutable.
     */
    public static class FacebookPackage {

        public long expires;
        public String accessToken;

        public FacebookPackage(long expires, String accessToken) {

            this.expires = expires;
            this.accessToken = accessToken;
        }
    }
}
