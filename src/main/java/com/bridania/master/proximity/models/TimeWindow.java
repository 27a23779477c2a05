/*
 * Stores each reaction's time windows in the time_windows table, one row per window, linked by
 * reaction_id. fromJson turns the service's seconds into milliseconds and sets the display count
 * to zero. getFilteredTimeWindows then returns the windows of a reaction that contain a given
 * moment, so their caps can be checked.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import org.json.JSONObject;

/**
 * A period (milliseconds; the service sends seconds) in which a reaction may fire, at most
 * maxDisplays times.
 */
public class TimeWindow extends ProximityBaseModel {
    static final String TABLE = "time_windows";

    /**
     * Supplied by the caller of fromJson rather than read from the window's JSON.
     */
    public long reactionId;
    public long startTime;
    public long endTime;
    public int maxDisplays;
    /**
     * Times shown so far in this window; a state value that fromJson sets to zero.
     */
    public int displayCount;

    public static String getSqlCreateString() {
        return "CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, reaction_id INTEGER, start_time INTEGER,"
                + " end_time INTEGER, max_displays INTEGER, display_count INTEGER)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    @Override
    protected ContentValues getConfigurationValues() {
        ContentValues values = new ContentValues();
        values.put("reaction_id", reactionId);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("max_displays", maxDisplays);
        return values;
    }

    @Override
    protected ContentValues getStateValues() {
        ContentValues values = new ContentValues();
        values.put("display_count", displayCount);
        return values;
    }

    private static TimeWindow fromCursor(Cursor c) {
        TimeWindow window = new TimeWindow();
        window.id = getLong(c, "id");
        window.reactionId = getLong(c, "reaction_id");
        window.startTime = getLong(c, "start_time");
        window.endTime = getLong(c, "end_time");
        window.maxDisplays = getInt(c, "max_displays");
        window.displayCount = getInt(c, "display_count");
        return window;
    }

    /**
     * The windows of the reaction that are open at time (milliseconds).
     */
    public static List<TimeWindow> getFilteredTimeWindows(long reactionId, long time) {
        // Both bounds are inclusive: a window from 1000 to 5000 is open at 1000 and at 5000, but
        // not at 5001.
        return query(TimeWindow::fromCursor, "SELECT * FROM " + TABLE
                + " WHERE reaction_id = ? AND start_time <= ? AND end_time >= ? ORDER BY id",
                String.valueOf(reactionId), String.valueOf(time), String.valueOf(time));
    }

    /**
     * Package-private; an existing window object can be passed in and is overwritten, or a new one
     * is created when it is null.
     */
    static TimeWindow fromJson(TimeWindow window, long reactionId, JSONObject json) {
        if (json == null) {
            return null;
        }
        if (window == null) {
            window = new TimeWindow();
        }
        window.id = json.optLong("id");
        window.reactionId = reactionId;
        // Seconds to milliseconds; for example, a start of 1500 becomes 1500000, the same unit as
        // the time given to getFilteredTimeWindows.
        window.startTime = json.optLong("start") * 1000L;
        window.endTime = json.optLong("end") * 1000L;
        window.maxDisplays = json.optInt("max_displays");
        window.displayCount = 0;
        return window;
    }
}
