package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.util.ContextHelper;

/**
 * One instance of each preference class; the app-aware ones follow the active app id.
 */
public class PreferencesFactory {
    private static GlobalPreferences globalPreferences;
    private static GCMPreferences gcmPreferences;
    private static AppPreferences appPreferences;
    private static SocialPreferences socialPreferences;

    private static Context context() {
        return ContextHelper.getApplicationContext();
    }

    public static synchronized GlobalPreferences getGlobalPreferences() {
        if (globalPreferences == null) {
            globalPreferences = new GlobalPreferences(context());
        }
        return globalPreferences;
    }

    public static synchronized GCMPreferences getGCMPreferences() {
        if (gcmPreferences == null) {
            gcmPreferences = new GCMPreferences(context());
        }
        return gcmPreferences;
    }

    public static synchronized AppPreferences getActiveAppPreferences() {
        int appId = getGlobalPreferences().getActiveAppId();
        if (appPreferences == null || appPreferences.getAppId() != appId) {
            appPreferences = new AppPreferences(context(), appId);
        }
        return appPreferences;
    }

    public static synchronized SocialPreferences getActiveSocialPreferences() {
        int appId = getGlobalPreferences().getActiveAppId();
        if (socialPreferences == null || socialPreferences.getAppId() != appId) {
            socialPreferences = new SocialPreferences(context(), appId);
        }
        return socialPreferences;
    }
}
