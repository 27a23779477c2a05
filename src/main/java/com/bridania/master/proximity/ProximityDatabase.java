/*
 * Opens a separate proximity database for each app id and defines its schema at version 4. A new
 * database gets the seven model tables in a fixed order. A database older than version 4 only
 * gains a tone_id column on the rules table.
 */
package com.bridania.master.proximity;

import android.content.Context;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.TimeWindow;

public class ProximityDatabase extends Database {
    @SuppressWarnings("unused")
    private static final String logTag = ProximityDatabase.class.getSimpleName();

    public ProximityDatabase(Context context, int app_id) {
        // The name is the global proximity database name, a dash and the app id, so a base name
        // "prox" with app id 7 gives "prox-7".
        this(context, PreferencesFactory.getGlobalPreferences().getProximityDatabaseName() + "-" + app_id);
    }

    private ProximityDatabase(Context context, String name) {
        super(context, name);
    }

    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        if (oldVersion < 4) {
            upgradeToVersion4();
        }

        return newVersion;
    }

    @Override
    protected void onCreate() {
        execSQL(Reaction.getSqlCreateString());
        execSQL(Group.getSqlCreateString());
        execSQL(Rule.getSqlCreateString());
        execSQL(TimeWindow.getSqlCreateString());
        execSQL(RuleGroup.getSqlCreateString());
        execSQL(GroupReaction.getSqlCreateString());
        execSQL(ReactionsGroups.getSqlCreateString());
    }

    protected void upgradeToVersion4() {
        try {
            execSQL("ALTER TABLE rules ADD COLUMN tone_id TEXT");
        }
        catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 4 failed", e);
        }
    }

    @Override
    public int getVersion() {
        return 4;
    }
}
