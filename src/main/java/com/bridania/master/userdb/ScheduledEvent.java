/*
 * Keeps the user's schedule as rows of event ids in the user database's ScheduledEvents table,
 * each with the time it was added and whether a sync put it there. Instance methods add, remove or
 * toggle one event's row. The static queries read every id in the order added, then match those
 * ids against the Events table of a separate app database to filter by start time.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * An event on the user's schedule, kept in the user database.
 */
public class ScheduledEvent {
    /**
     * FromSync is true for rows written by putOnScheduleFromSync and false for the user's own
     * toggles.
     */
    static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS ScheduledEvents(EventId INTEGER PRIMARY KEY,"
            + "AddedTime INTEGER,FromSync BOOLEAN)";

    private final long eventId;

    public ScheduledEvent(long eventId) {
        this.eventId = eventId;
    }

    public static ArrayList<Long> getScheduledEvents(Database userDatabase) {
        return new ArrayList<>(userDatabase.queryForLongs("SELECT EventId FROM ScheduledEvents ORDER BY AddedTime"));
    }

    /**
     * The scheduled events that start between start and end (seconds).
     */
    public static List<Long> getScheduledEventsByTime(Database userDatabase, Database appDatabase, long start, long end) {
        List<Long> scheduled = getScheduledEvents(userDatabase);
        // With nothing scheduled the app database is not queried, and the same empty list is
        // returned.
        if (scheduled.isEmpty()) {
            return scheduled;
        }
        // The ids are joined into the SQL text, so ids 12 and 40 give "EventId IN (12,40)". Both
        // bounds are inclusive, and results are ordered by start time rather than by when they
        // were added.
        return appDatabase.queryForLongs("SELECT EventId FROM Events WHERE EventId IN (" + TextUtils.join(",", scheduled)
                + ") AND StartTime >= ? AND StartTime <= ? ORDER BY StartTime", String.valueOf(start), String.valueOf(end));
    }

    public boolean isScheduled() {
        return !DatabaseFactory.getUserDatabase().queryForLongs("SELECT EventId FROM ScheduledEvents WHERE EventId = ?",
                String.valueOf(eventId)).isEmpty();
    }

    public void toggleScheduledEvent() {
        if (isScheduled()) {
            remove();
        } else {
            put(false);
        }
    }

    public void putOnScheduleFromSync() {
        put(true);
    }

    public void remove() {
        DatabaseFactory.getUserDatabase().delete("ScheduledEvents", "EventId = ?", String.valueOf(eventId));
    }

    private void put(boolean fromSync) {
        ContentValues values = new ContentValues();
        values.put("EventId", eventId);
        // AddedTime is in milliseconds, unlike the start and end bounds in seconds used by
        // getScheduledEventsByTime.
        values.put("AddedTime", System.currentTimeMillis());
        values.put("FromSync", fromSync);
        DatabaseFactory.getUserDatabase().insertWithOnConflict("ScheduledEvents", values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
