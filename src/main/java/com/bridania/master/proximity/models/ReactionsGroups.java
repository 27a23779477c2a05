/*
 * Stores the cap that a set of reactions shares as rows of the reactions_groups table, built
 * either from the presence service's JSON through fromJson or from a row through fromCursor.
 * max_displays and interval are the configuration columns that the service defines. fired_count
 * and interval_start are runtime counters that fromJson sets to zero, so a group read fresh from
 * the service starts with an empty count.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * A cap shared by several reactions: together they fire at most maxDisplays times (0 never, -1
 * without limit) per interval, in seconds (-1: the cap never resets).
 */
public class ReactionsGroups extends ProximityBaseModel {
    static final String TABLE = "reactions_groups";

    public int maxDisplays;
    public long interval;
    /**
     * Firings counted in the current interval; written with the state values, never with the
     * configuration values.
     */
    public int firedCount;
    /**
     * Start of the current counting interval; zero until one is recorded.
     */
    public long intervalStart;

    public static String getSqlCreateString() {
        return "CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, max_displays INTEGER, interval INTEGER,"
                + " fired_count INTEGER, interval_start INTEGER)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    @Override
    protected ContentValues getConfigurationValues() {
        ContentValues values = new ContentValues();
        values.put("max_displays", maxDisplays);
        values.put("interval", interval);
        return values;
    }

    @Override
    protected ContentValues getStateValues() {
        ContentValues values = new ContentValues();
        values.put("fired_count", firedCount);
        values.put("interval_start", intervalStart);
        return values;
    }

    private static ReactionsGroups fromCursor(Cursor c) {
        ReactionsGroups group = new ReactionsGroups();
        group.id = getLong(c, "id");
        group.maxDisplays = getInt(c, "max_displays");
        group.interval = getLong(c, "interval");
        group.firedCount = getInt(c, "fired_count");
        group.intervalStart = getLong(c, "interval_start");
        return group;
    }

    public static ReactionsGroups getReactionsGroupsForId(long id) {
        // Looks up one group by its primary key, which is passed as a bound string argument rather
        // than joined into the SQL.
        return queryOne(ReactionsGroups::fromCursor, "SELECT * FROM " + TABLE + " WHERE id = ?", String.valueOf(id));
    }

    /**
     * Fills group (or a new one when it is null) with every field of json; null for a null json.
     */
    public static ReactionsGroups fromJson(ReactionsGroups group, JSONObject json) {
        if (json == null) {
            return null;
        }
        if (group == null) {
            group = new ReactionsGroups();
        }
        // The id comes from the JSON even when an existing group is passed in, so that object is
        // overwritten in full.
        group.id = json.optLong("id");
        group.maxDisplays = json.optInt("max_displays");
        // Stays in seconds as the service sends it, unlike Rule, Reaction and TimeWindow, which
        // multiply by 1000; for example, 3600 stays 3600.
        group.interval = json.optLong("interval");
        group.firedCount = 0;
        group.intervalStart = 0;
        return group;
    }
}
