package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app does when one of its groups completes: show a message, or ask the presence service
 * for a live message first (msglive). It fires at most once per interval (milliseconds; the
 * service sends seconds), within its time windows and its reactions group's cap. A message of
 * the text "null" is empty.
 */
public class Reaction extends ProximityBaseModel {
    static final String TABLE = "reactions";

    public enum Type {
        message, msglive, unknown
    }

    public String name;
    public Type type = Type.unknown;
    public String plainMessage = "null";
    public String richMessage = "null";
    public long interval;
    public long timestamp;
    public long reactionsGroupId;
    public List<Long> groupIds = new ArrayList<>();

    private JSONArray timeWindowsJson;
    private TimeWindow timeWindow;

    public static String getSqlCreateString() {
        return "CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, type TEXT, plain_message TEXT,"
                + " rich_message TEXT, interval INTEGER, reactions_group_id INTEGER, timestamp INTEGER)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    @Override
    protected ContentValues getConfigurationValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type.name());
        values.put("plain_message", plainMessage);
        values.put("rich_message", richMessage);
        values.put("interval", interval);
        values.put("reactions_group_id", reactionsGroupId);
        return values;
    }

    @Override
    protected ContentValues getStateValues() {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        return values;
    }

    /**
     * The reaction's groups go into the group_reaction table and its time windows into theirs.
     */
    @Override
    protected void onStoredFromJson() {
        for (long groupId : groupIds) {
            GroupReaction.add(groupId, id);
        }
        for (int i = 0; timeWindowsJson != null && i < timeWindowsJson.length(); i++) {
            timeWindow = TimeWindow.fromJson(timeWindow, id, timeWindowsJson.optJSONObject(i));
            if (timeWindow != null) {
                ProximityBaseModel.createOrUpdateFromJSON(timeWindow);
            }
        }
    }

    private static Reaction fromCursor(Cursor c) {
        Reaction reaction = new Reaction();
        reaction.id = getLong(c, "id");
        reaction.name = getString(c, "name");
        reaction.type = toEnum(Type.class, getString(c, "type"), Type.unknown);
        reaction.plainMessage = getString(c, "plain_message");
        reaction.richMessage = getString(c, "rich_message");
        reaction.interval = getLong(c, "interval");
        reaction.reactionsGroupId = getLong(c, "reactions_group_id");
        reaction.timestamp = getLong(c, "timestamp");
        return reaction;
    }

    public static List<Reaction> getReactionsWithGroupId(long groupId) {
        return query(Reaction::fromCursor, "SELECT r.* FROM " + TABLE + " r JOIN " + GroupReaction.TABLE
                + " gr ON gr.reaction_id = r.id WHERE gr.group_id = ? ORDER BY r.id", String.valueOf(groupId));
    }

    /**
     * Fills reaction (or a new one when it is null) with every field of json; its time windows
     * are stored with the reaction, through timeWindow. Null for a null json.
     */
    public static Reaction fromJson(Reaction reaction, TimeWindow timeWindow, JSONObject json) {
        if (json == null) {
            return null;
        }
        if (reaction == null) {
            reaction = new Reaction();
        }
        reaction.id = json.optLong("id");
        reaction.name = json.optString("name");
        reaction.type = toEnum(Type.class, json.optString("type"), Type.unknown);
        reaction.plainMessage = json.optString("plain_message", "null");
        reaction.richMessage = json.optString("rich_message", "null");
        reaction.interval = json.optLong("interval") * 1000L;
        reaction.reactionsGroupId = json.optLong("reactions_group_id");
        reaction.timestamp = 0;
        reaction.groupIds = new ArrayList<>();
        JSONArray groups = json.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            reaction.groupIds.add(groups.optLong(i));
        }
        reaction.timeWindowsJson = json.optJSONArray("time_windows");
        reaction.timeWindow = timeWindow;
        return reaction;
    }

    /**
     * A live message from the presence service: id, plain_message and rich_message.
     */
    public static Reaction fromJson(JSONObject json) {
        return fromJson(null, null, json);
    }

    @Override
    protected void addToReport(JSONObject report) throws JSONException {
        report.put("name", name);
        report.put("type", type.name());
        report.put("timestamp", timestamp);
    }
}
