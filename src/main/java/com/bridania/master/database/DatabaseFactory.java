package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityDatabase;
import com.bridania.master.userdb.UserDatabase;
import com.bridania.master.util.ContextHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's databases, one instance of each file: the app database of each app id, the global
 * database, and the user and proximity databases of each app id.
 */
public class DatabaseFactory {
    private static final Map<Integer, Database> appDatabases = new HashMap<>();
    private static final Map<Integer, Database> userDatabases = new HashMap<>();
    private static final Map<Integer, Database> proximityDatabases = new HashMap<>();
    private static Database globalDatabase;

    private static Context cachedContext;

    /**
     * The application context; the databases belong to it and are opened anew for another one.
     */
    private static Context context() {
        Context context = ContextHelper.getApplicationContext();
        if (context != cachedContext) {
            cachedContext = context;
            appDatabases.clear();
            userDatabases.clear();
            proximityDatabases.clear();
            globalDatabase = null;
        }
        return context;
    }

    private static int activeAppId() {
        return PreferencesFactory.getGlobalPreferences().getActiveAppId();
    }

    public static Database getAppDatabase() {
        return getAppDatabase(activeAppId());
    }

    public static synchronized Database getAppDatabase(int appId) {
        Context context = context();
        Database db = appDatabases.get(appId);
        if (db == null) {
            db = new AppDatabase(context, appId);
            appDatabases.put(appId, db);
        }
        return db;
    }

    public static synchronized Database getGlobalDatabase() {
        Context context = context();
        if (globalDatabase == null) {
            globalDatabase = new GlobalDatabase(context);
        }
        return globalDatabase;
    }

    /**
     * The active app's user database (the user's own schedule and likes).
     */
    public static synchronized Database getUserDatabase() {
        Context context = context();
        int appId = activeAppId();
        Database db = userDatabases.get(appId);
        if (db == null) {
            db = new UserDatabase(context, appId);
            userDatabases.put(appId, db);
        }
        return db;
    }
    /**
     * The active app's proximity database (its presence rules, groups and reactions).
     */
    public static synchronized Database getProximityDatabase() {
        Context context = context();
        int appId = activeAppId();
        Database db = proximityDatabases.get(appId);
        if (db == null) {
            db = new ProximityDatabase(context, appId);
            proximityDatabases.put(appId, db);
        }
        return db;
    }
}
