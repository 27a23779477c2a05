/*
 * Handles schema upgrades for the app-wide database, whose file name comes from global
 * preferences, and reports schema version 35. onUpgrade takes one of three paths based on the
 * stored version: a full drop and rebuild, a chain of stepwise migrations, or the parent's own
 * handling. The steps overridden here each add one column to the map configuration, sponsor,
 * artist or POI table.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.Artist;
import com.bridania.master.model.POI;
import com.bridania.master.model.Sponsors;
import com.bridania.master.preferences.PreferencesFactory;

public class GlobalDatabase extends AppDatabase {

    private static final String logTag = GlobalDatabase.class.getSimpleName();

	GlobalDatabase(Context context) {
		super(context, PreferencesFactory.getGlobalPreferences().getGlobalDatabaseName());
	}

    @Override
    protected void onCreate() {
        super.onCreate();
    }

	@Override
    protected int onUpgrade(int oldVersion, int newVersion) {

        // Stored versions of 7 or lower skip the step chain entirely, and the whole schema is
        // dropped and created again.
        if (oldVersion <= 7) {
            dropAndCreateDatabase();
        } else if (oldVersion <= newVersion) {

            // Each step runs only when the stored version is older than that step
            if (oldVersion < 23) {
                // Steps 23 and 25 are not overridden in this class, so these calls run the
                // inherited versions.
                upgradeToVersion23();
            }
            if (oldVersion < 24) {
                upgradeToVersion24();
            }
            if (oldVersion < 25) {
                upgradeToVersion25();
            }
            // Example: a stored version of 30 skips steps 23 through 25 and runs 32, 33, 34 and 35
            // in that order. A stored version of 35 runs no step and still returns 35.
            if (oldVersion < 32) {
                upgradeToVersion32();
            }
            if (oldVersion < 33) {
                upgradeToVersion33();
            }
            if (oldVersion < 34) {
                upgradeToVersion34();
            }
            if (oldVersion < 35) {
                upgradeToVersion35();
            }

        } else {
            // A stored version newer than the target, such as a downgrade, is left to the parent,
            // and its return value is passed back unchanged.
            return super.onUpgrade(oldVersion, newVersion);
        }
        // This is reported as the version the schema now has, even when some ALTER statements
        // failed and were only logged.
        return newVersion;

    }

    @Override
    protected void upgradeToVersion24() {

        // Every step, and here each ALTER, catches and logs its own failure, so a failing ALTER
        // (for example, a column that already exists) does not stop the other column or the later
        // steps.
        try {
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN kmlURLs TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 24 failed", e);
        }
        try {
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN Update_kmlURLs TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 24 failed", e);
        }
    }

    @Override
    protected void upgradeToVersion32() {
        try {
            execSQL("ALTER TABLE " + Sponsors.LOADER.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 32 failed", e);
        }
    }

    @Override
    protected void upgradeToVersion33() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 33 failed", e);
        }
    }

    @Override
    protected void upgradeToVersion34() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 34 failed", e);
        }
    }

    @Override
    protected void upgradeToVersion35() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 35 failed", e);
        }
    }

    @Override
    public int getVersion() {
        // Keep this equal to the highest step in onUpgrade. A new migration needs both a new step
        // there and a higher number here.
        return 35;
	}
}
