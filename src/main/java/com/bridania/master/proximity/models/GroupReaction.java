/*
 * Holds the group_reaction link table, one row for each pair of group id and reaction id.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Which reactions fire when a group completes.
 */
public final class GroupReaction {
    static final String TABLE = "group_reaction";

    private GroupReaction() {
    }

    public static String getSqlCreateString() {
        return "CREATE TABLE " + TABLE + " (group_id INTEGER, reaction_id INTEGER, PRIMARY KEY (group_id, reaction_id))";
    }

    public static void deleteTable() {
        // A null where clause clears every row, leaving the table itself in place.
        ProximityBaseModel.getDatabase().delete(TABLE, null);
    }

    static void add(long groupId, long reactionId) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("reaction_id", reactionId);
        // The key is the whole pair, so replacing on conflict makes adding an existing pair
        // rewrite the same row instead of failing.
        ProximityBaseModel.getDatabase().insertWithOnConflict(TABLE, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
