/*
 * Stores the links between rules and groups in the rule_group table, each with a position, and
 * reads back a group's rule ids in that order. Its methods go straight to the shared database from
 * ProximityBaseModel and keep no state of their own.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Which rules belong to which group, with each rule's place in the group's sequence.
 */
public final class RuleGroup {
    static final String TABLE = "rule_group";

    private RuleGroup() {
    }

    public static String getSqlCreateString() {
        // The composite key allows a rule to be in a group only once, though the same rule can be
        // in several groups.
        return "CREATE TABLE " + TABLE + " (rule_id INTEGER, group_id INTEGER, position INTEGER,"
                + " PRIMARY KEY (rule_id, group_id))";
    }

    public static void deleteTable() {
        // No where clause is given, so every link is removed.
        ProximityBaseModel.getDatabase().delete(TABLE, null);
    }

    static void add(long ruleId, long groupId, int position) {
        ContentValues values = new ContentValues();
        values.put("rule_id", ruleId);
        values.put("group_id", groupId);
        values.put("position", position);
        // With CONFLICT_REPLACE, adding an existing (rule, group) pair again replaces its position
        // instead of failing or adding a duplicate.
        ProximityBaseModel.getDatabase().insertWithOnConflict(TABLE, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    static List<Long> getRuleIds(long groupId) {
        // Ordered by position, so the ids come back in the group's sequence rather than in
        // insertion order.
        return ProximityBaseModel.getDatabase().queryForLongs("SELECT rule_id FROM " + TABLE
                + " WHERE group_id = ? ORDER BY position", String.valueOf(groupId));
    }
}
