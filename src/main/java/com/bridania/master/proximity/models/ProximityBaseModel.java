package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of one of the proximity tables (ProximityDatabase), keyed by the presence service's id.
 * Its columns come in two kinds: those the downloaded configuration sets, and the state the
 * engine keeps as rules fire (times, counts), which a new configuration leaves as it is.
 */
public abstract class ProximityBaseModel {
    private static final String logTag = ProximityBaseModel.class.getSimpleName();

    public long id;

    protected abstract String getTableName();

    /**
     * The columns the configuration sets, without the id.
     */
    protected abstract ContentValues getConfigurationValues();

    /**
     * The columns the engine changes as rules fire.
     */
    protected ContentValues getStateValues() {
        return new ContentValues();
    }

    /**
     * Called once the model's row holds a newly parsed configuration entry.
     */
    protected void onStoredFromJson() {
    }

    static Database getDatabase() {
        return DatabaseFactory.getProximityDatabase();
    }

    /**
     * Writes the whole row, replacing the stored one.
     */
    public static void createOrUpdate(ProximityBaseModel model) {
        ContentValues values = model.getConfigurationValues();
        values.putAll(model.getStateValues());
        values.put("id", model.id);
        getDatabase().insertWithOnConflict(model.getTableName(), values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes a parsed configuration entry: a stored row keeps its state columns.
     */
    public static <T extends ProximityBaseModel> void createOrUpdateFromJSON(T model) {
        if (getDatabase().update(model.getTableName(), model.getConfigurationValues(), "id = ?", String.valueOf(model.id)) == 0) {
            createOrUpdate(model);
        }
        model.onStoredFromJson();
    }

    public static void deleteTable(ProximityBaseModel model) {
        getDatabase().delete(model.getTableName(), null);
    }

    /**
     * The log entry of this model for the presence service, with the location when there is one.
     */
    public JSONObject createReport(Location location) {
        JSONObject report = new JSONObject();
        try {
            report.put("id", id);
            if (location != null) {
                report.put("latitude", location.getLatitude());
                report.put("longitude", location.getLongitude());
            }
            addToReport(report);
        } catch (JSONException e) {
            Log.e(logTag, "Could not build the report", e);
        }
        return report;
    }

    protected void addToReport(JSONObject report) throws JSONException {
    }

    interface RowReader<T> {
        T read(Cursor c);
    }

    static <T> List<T> query(RowReader<T> reader, String sql, String... args) {
        List<T> rows = new ArrayList<>();
        Cursor c = getDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                rows.add(reader.read(c));
            }
        } finally {
            c.close();
        }
        return rows;
    }

    static <T> T queryOne(RowReader<T> reader, String sql, String... args) {
        List<T> rows = query(reader, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static long getLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    static double getDouble(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * The enum constant of that name, or fallback for a missing or unknown name.
     */
    static <E extends Enum<E>> E toEnum(Class<E> type, String name, E fallback) {
        try {
            return Enum.valueOf(type, name);
        } catch (Exception e) {
            return fallback;
        }
    }
}
