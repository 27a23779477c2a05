/*
 * Hands out one shared instance of each preference class, each made lazily under the class lock.
 * The three instances without an app id are rebuilt when the application context from
 * ContextHelper is a different object from the one last seen. The app-aware ones (app, social,
 * map) are rebuilt when the active app id in the global preferences changes, so callers should
 * fetch them afresh rather than keep them.
 */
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
    private static MapPreferences mapPreferences;
    private static FestUserPreferences festUserPreferences;

    /**
     * The context the cached instances were made with, compared by identity: only a different
     * object resets them.
     */
    private static Context cachedContext;

    /**
     * The application context; the instances belong to it and are made anew for another one.
     */
    private static Context context() {
        Context context = ContextHelper.getApplicationContext();
        // Dropping all six cached instances makes each getter build its instance again with the
        // new context; this runs only inside the synchronized getters, so the reset and the fields
        // change together.
        if (context != cachedContext) {
            cachedContext = context;
            globalPreferences = null;
            gcmPreferences = null;
            appPreferences = null;
            socialPreferences = null;
            mapPreferences = null;
            festUserPreferences = null;
        }
        return context;
    }

    public static synchronized GlobalPreferences getGlobalPreferences() {
        Context context = context();
        if (globalPreferences == null) {
            globalPreferences = new GlobalPreferences(context);
        }
        return globalPreferences;
    }

    public static synchronized GCMPreferences getGCMPreferences() {
        Context context = context();
        if (gcmPreferences == null) {
            gcmPreferences = new GCMPreferences(context);
        }
        return gcmPreferences;
    }

    public static synchronized FestUserPreferences getFestUserPreferences() {
        Context context = context();
        if (festUserPreferences == null) {
            festUserPreferences = new FestUserPreferences(context);
        }
        return festUserPreferences;
    }

    public static synchronized AppPreferences getActiveAppPreferences() {
        // Reading the active app id goes through getGlobalPreferences, which runs context() first,
        // so cachedContext is set before it is passed to the constructor below.
        int appId = getGlobalPreferences().getActiveAppId();
        // The cached instance is kept only while its app id matches; after putActiveAppId(5) the
        // next call builds preferences for app 5.
        if (appPreferences == null || appPreferences.getAppId() != appId) {
            appPreferences = new AppPreferences(cachedContext, appId);
        }
        return appPreferences;
    }

    public static synchronized SocialPreferences getActiveSocialPreferences() {
        int appId = getGlobalPreferences().getActiveAppId();
        if (socialPreferences == null || socialPreferences.getAppId() != appId) {
            socialPreferences = new SocialPreferences(cachedContext, appId);
        }
        return socialPreferences;
    }

    public static synchronized MapPreferences getActiveMapPreferences() {
        int appId = getGlobalPreferences().getActiveAppId();
        if (mapPreferences == null || mapPreferences.getAppId() != appId) {
            mapPreferences = new MapPreferences(cachedContext, appId);
        }
        return mapPreferences;
    }
}
