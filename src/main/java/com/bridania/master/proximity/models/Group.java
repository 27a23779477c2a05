/*
 * Maps a proximity group between the presence service's JSON, its proximity_groups row and its
 * rule links in RuleGroup. fromJson parses the configuration, converting the interval from seconds
 * to milliseconds and resetting progress. Storing it through the base class writes name, mode and
 * interval, and onStoredFromJson then links each rule with its position. fromCursor restores the
 * fired-rule progress from comma-separated text and reloads the rule order from RuleGroup.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of rules whose reactions fire when any rule is triggered (or), when all are (and) or when
 * all are in their order (sequence), each within the interval (milliseconds; the service sends
 * seconds) since the group last progressed. firedRuleIds holds the progress so far.
 */
public class Group extends ProximityBaseModel {
    static final String TABLE = "proximity_groups";

    public enum Mode {
        or, and, sequence, unknown
    }

    public String name;
    /**
     * Stays unknown when the stored or received mode names no constant.
     */
    public Mode mode = Mode.unknown;
    public long interval;
    /** The group's rules, in their sequence order. */
    public List<Long> ruleIds = new ArrayList<>();
    /**
     * Rule ids fired so far, stored in one text column joined by commas; for a sequence, its size
     * is the index of the next expected rule.
     */
    public List<Long> firedRuleIds = new ArrayList<>();
    public long lastReactionTime;
    public long startTime;
    public long finishTime;
    public double latitude;
    public double longitude;

    public static String getSqlCreateString() {
        return "CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, mode TEXT, interval INTEGER,"
                + " fired_rule_ids TEXT, last_reaction_time INTEGER, start_time INTEGER, finish_time INTEGER,"
                + " latitude REAL, longitude REAL)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    /**
     * Rule ids are not a column here; they live in the rule_group table, written by
     * onStoredFromJson.
     */
    @Override
    protected ContentValues getConfigurationValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mode", mode.name());
        values.put("interval", interval);
        return values;
    }

    @Override
    protected ContentValues getStateValues() {
        ContentValues values = new ContentValues();
        values.put("fired_rule_ids", TextUtils.join(",", firedRuleIds));
        values.put("last_reaction_time", lastReactionTime);
        values.put("start_time", startTime);
        values.put("finish_time", finishTime);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        return values;
    }

    /**
     * The group's rules go into the rule_group table, in their order.
     */
    @Override
    protected void onStoredFromJson() {
        for (int i = 0; i < ruleIds.size(); i++) {
            // The loop index is stored as the rule's position, so rules [8, 3] get positions 0 and
            // 1 and keep their order.
            RuleGroup.add(ruleIds.get(i), id, i);
        }
    }

    private static Group fromCursor(Cursor c) {
        Group group = new Group();
        group.id = getLong(c, "id");
        group.name = getString(c, "name");
        group.mode = toEnum(Mode.class, getString(c, "mode"), Mode.unknown);
        group.interval = getLong(c, "interval");
        // Text "3,7" becomes [3, 7]; a null or empty column leaves the list empty, since splitting
        // "" would yield one empty string that Long.valueOf rejects.
        String fired = getString(c, "fired_rule_ids");
        if (!TextUtils.isEmpty(fired)) {
            for (String ruleId : fired.split(",")) {
                group.firedRuleIds.add(Long.valueOf(ruleId));
            }
        }
        group.lastReactionTime = getLong(c, "last_reaction_time");
        group.startTime = getLong(c, "start_time");
        group.finishTime = getLong(c, "finish_time");
        group.latitude = getDouble(c, "latitude");
        group.longitude = getDouble(c, "longitude");
        // The rule order comes from RuleGroup, not from this row, so each group read costs another
        // query.
        group.ruleIds = RuleGroup.getRuleIds(group.id);
        return group;
    }

    public static List<Group> getGroupsWithRuleId(long ruleId) {
        // Finds every group linking the rule through rule_group, in group id order.
        return query(Group::fromCursor, "SELECT g.* FROM " + TABLE + " g JOIN " + RuleGroup.TABLE
                + " rg ON rg.group_id = g.id WHERE rg.rule_id = ? ORDER BY g.id", String.valueOf(ruleId));
    }

    /**
     * Fills group (or a new one when it is null) with every field of json; null for a null json.
     */
    public static Group fromJson(Group group, JSONObject json) {
        if (json == null) {
            return null;
        }
        if (group == null) {
            group = new Group();
        }
        group.id = json.optLong("id");
        group.name = json.optString("name");
        group.mode = toEnum(Mode.class, json.optString("mode"), Mode.unknown);
        // The service sends seconds, so 30 becomes 30000 milliseconds.
        group.interval = json.optLong("interval") * 1000L;
        group.ruleIds = new ArrayList<>();
        JSONArray rules = json.optJSONArray("rules");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            group.ruleIds.add(rules.optLong(i));
        }
        // These resets touch only this object; when the row already exists, createOrUpdateFromJSON
        // writes only the configuration columns, so the stored progress and times stay.
        group.firedRuleIds = new ArrayList<>();
        group.lastReactionTime = 0;
        group.startTime = 0;
        group.finishTime = 0;
        group.latitude = 0;
        group.longitude = 0;
        return group;
    }

    /**
     * Whether ruleId is the rule that comes next in the sequence.
     */
    public boolean ruleIsNextRule(long ruleId) {
        // With ruleIds [4, 9, 2] and firedRuleIds [4], next is 1, so 9 returns true and 2 false;
        // once all three have fired, next equals the size and every id returns false.
        int next = firedRuleIds.size();
        return next < ruleIds.size() && ruleIds.get(next) == ruleId;
    }

    public void setLocation(Location location) {
        // A null location keeps the previously stored coordinates.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    protected void addToReport(JSONObject report) throws JSONException {
        report.put("name", name);
        report.put("mode", mode.name());
        report.put("start_time", startTime);
        report.put("finish_time", finishTime);
    }
}
