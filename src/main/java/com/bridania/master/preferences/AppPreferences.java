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

    public int getAccentColor() {
        return getResColor(R.color.AP_ACCENT_COLOR);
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
}
