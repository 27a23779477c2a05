package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;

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
}
