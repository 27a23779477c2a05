/*
 * Keeps each presence rule as a row of the rules table, built either from the service's JSON
 * through fromJson or from a row through fromCursor. getConfigurationValues holds the fields that
 * the service defines. getStateValues holds rssi and timestamp, the runtime fields that fromJson
 * sets to zero. isRuleValid checks a rule's fields according to its type, and retrieveAll and
 * getRuleForId read stored rules back.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A presence rule: a beacon (uuid, major, minor) or a geofence (centre and radius) that is
 * triggered on entry or exit, at most once per interval (milliseconds; the service sends
 * seconds).
 */
public class Rule extends ProximityBaseModel {
    static final String TABLE = "rules";

    public enum Type {
        beacon, geo, lisnr, unknown
    }

    public enum Mode {
        entry, exit, unknown
    }

    public String name;
    public Type type = Type.unknown;
    public Mode mode = Mode.unknown;
    public String uuid;
    public int major;
    public int minor;
    public double latitude;
    public double longitude;
    /**
     * Metres are not stated anywhere; the value is stored in a REAL column and read back as a
     * double.
     */
    public float radius;
    public String toneId;
    public long interval;
    /**
     * Runtime signal value, kept with timestamp as state and not as configuration.
     */
    public int rssi;
    /**
     * Time of the last trigger, used with interval to allow at most one trigger per interval; zero
     * for a rule fresh from JSON.
     */
    public long timestamp;

    public static String getSqlCreateString() {
        return "CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, type TEXT, mode TEXT, uuid TEXT,"
                + " major INTEGER, minor INTEGER, latitude REAL, longitude REAL, radius REAL, interval INTEGER,"
                + " rssi INTEGER, timestamp INTEGER, tone_id TEXT)";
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
        values.put("mode", mode.name());
        values.put("uuid", uuid);
        values.put("major", major);
        values.put("minor", minor);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("radius", radius);
        values.put("interval", interval);
        values.put("tone_id", toneId);
        return values;
    }

    @Override
    protected ContentValues getStateValues() {
        ContentValues values = new ContentValues();
        values.put("rssi", rssi);
        values.put("timestamp", timestamp);
        return values;
    }

    private static Rule fromCursor(Cursor c) {
        Rule rule = new Rule();
        rule.id = getLong(c, "id");
        rule.name = getString(c, "name");
        // An unknown or missing text in the type column falls back to Type.unknown instead of
        // failing.
        rule.type = toEnum(Type.class, getString(c, "type"), Type.unknown);
        rule.mode = toEnum(Mode.class, getString(c, "mode"), Mode.unknown);
        rule.uuid = getString(c, "uuid");
        rule.major = getInt(c, "major");
        rule.minor = getInt(c, "minor");
        rule.latitude = getDouble(c, "latitude");
        rule.longitude = getDouble(c, "longitude");
        // The REAL column is read as a double and narrowed back to the float field.
        rule.radius = (float) getDouble(c, "radius");
        rule.interval = getLong(c, "interval");
        rule.toneId = getString(c, "tone_id");
        rule.rssi = getInt(c, "rssi");
        rule.timestamp = getLong(c, "timestamp");
        return rule;
    }

    public static Rule getRuleForId(long id) {
        return queryOne(Rule::fromCursor, "SELECT * FROM " + TABLE + " WHERE id = ?", String.valueOf(id));
    }

    public static List<Rule> retrieveAll() {
        // Returns every rule sorted by id, so the order stays the same from one call to the next.
        return query(Rule::fromCursor, "SELECT * FROM " + TABLE + " ORDER BY id");
    }

    /**
     * Fills rule (or a new one when it is null) with every field of json; null for a null json.
     */
    public static Rule fromJson(Rule rule, JSONObject json) {
        if (json == null) {
            return null;
        }
        if (rule == null) {
            rule = new Rule();
        }
        rule.id = json.optLong("id");
        rule.name = json.optString("name");
        rule.type = toEnum(Type.class, json.optString("type"), Type.unknown);
        rule.mode = toEnum(Mode.class, json.optString("mode"), Mode.unknown);
        // isNull is true both for a missing key and for a JSON null, so either case stores a Java
        // null instead of the text that optString would return.
        rule.uuid = json.isNull("uuid") ? null : json.optString("uuid");
        rule.major = json.optInt("major");
        rule.minor = json.optInt("minor");
        // A missing coordinate becomes 0; for a beacon rule these fields are simply unused.
        rule.latitude = json.optDouble("latitude", 0);
        rule.longitude = json.optDouble("longitude", 0);
        rule.radius = (float) json.optDouble("radius", 0);
        rule.toneId = json.isNull("tone_id") ? null : json.optString("tone_id");
        // Converts seconds to milliseconds; for example, 30 becomes 30000.
        rule.interval = json.optLong("interval") * 1000L;
        // Runtime state starts at zero each time the rule comes from the service.
        rule.rssi = 0;
        rule.timestamp = 0;
        return rule;
    }

    /**
     * A beacon rule needs a UUID and a major and minor that fit in 16 bits; a geofence a radius.
     */
    public static boolean isRuleValid(Rule rule) {
        if (rule == null) {
            return false;
        }
        if (rule.type == Type.beacon) {
            try {
                // UUID.fromString throws on a null or malformed string, and catching Exception
                // covers both cases, so a beacon rule with no uuid is rejected.
                UUID.fromString(rule.uuid);
            } catch (Exception e) {
                return false;
            }
            // Major and minor must each fit in an unsigned 16-bit field, 0 through 65535; for
            // example, 65536 fails.
            return rule.major >= 0 && rule.major <= 65535 && rule.minor >= 0 && rule.minor <= 65535;
        }
        if (rule.type == Type.geo) {
            // A geofence with no radius in its JSON gets 0 from optDouble's default, and so it
            // fails here.
            return rule.radius > 0;
        }
        // Rules of type lisnr or unknown pass with no further checks.
        return true;
    }

    @Override
    protected void addToReport(JSONObject report) throws JSONException {
        report.put("name", name);
        report.put("type", type.name());
        report.put("mode", mode.name());
        report.put("rssi", rssi);
        report.put("timestamp", timestamp);
    }
}
