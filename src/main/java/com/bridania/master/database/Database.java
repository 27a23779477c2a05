/*
 * Opens one private SQLite file lazily for subclasses that supply the schema and version. Every
 * query, update and transaction method goes through getDatabase(), so the first call to any of
 * them opens the file and runs the create or upgrade step. All callers share the open handle until
 * close() drops it, after which the next call opens the file again.
 */
package com.bridania.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite file. It is opened on first use: a new file gets onCreate(), and a file stored at
 * another version gets onUpgrade(stored, getVersion()), whose answer is recorded.
 */
public abstract class Database {
    /**
     * Only the application context is kept, so the object does not hold on to an activity.
     */
    private final Context context;
    private final String fileName;
    private SQLiteDatabase db;

    protected Database(Context context, String fileName) {
        this.context = context.getApplicationContext();
        this.fileName = fileName;
    }

    protected abstract void onCreate();

    protected abstract int onUpgrade(int oldVersion, int newVersion);

    public abstract int getVersion();

    public String getFileName() {
        return fileName;
    }

    /**
     * The open database, created or upgraded first when needed.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (db == null) {
            db = context.openOrCreateDatabase(fileName, Context.MODE_PRIVATE, null);
            int stored = db.getVersion();
            // A new file has user version 0. onCreate runs after db is set, so its own execSQL
            // calls reach this same handle instead of opening the file again; the lock is
            // reentrant.
            if (stored == 0) {
                onCreate();
                db.setVersion(getVersion());
            } else if (stored != getVersion()) {
                // The answer, not getVersion(), is stored: with stored 3 and version 5, an
                // onUpgrade that returns 4 leaves 4, and the next open calls onUpgrade(4, 5).
                db.setVersion(onUpgrade(stored, getVersion()));
            }
        }
        return db;
    }

    protected void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }

    /**
     * Drops every table and builds the schema again.
     */
    protected void dropAndCreateDatabase() {
        List<String> tables = new ArrayList<>();
        // Skips SQLite's own tables and Android's locale table.
        Cursor c = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        // Names are collected and the cursor closed before any table is dropped.
        for (String table : tables) {
            execSQL("DROP TABLE IF EXISTS " + table);
        }
        // The stored version is left as it was.
        onCreate();
    }

    public long insertWithOnConflict(String table, ContentValues values, int conflictAlgorithm) {
        return getDatabase().insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String... whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String... whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    public Cursor rawQuery(String sql, String... selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * The first column of every row as a long.
     */
    public List<Long> queryForLongs(String sql, String... selectionArgs) {
        List<Long> result = new ArrayList<>();
        Cursor c = rawQuery(sql, selectionArgs);
        try {
            while (c.moveToNext()) {
                result.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The first column of every row as text.
     */
    public List<String> queryForStrings(String sql, String... selectionArgs) {
        List<String> result = new ArrayList<>();
        Cursor c = rawQuery(sql, selectionArgs);
        try {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    public String queryForString(String sql, String... selectionArgs) {
        Cursor c = rawQuery(sql, selectionArgs);
        try {
            // A NULL in the first column also gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Call begin, then setTransactionSuccessful, then endTransaction in a finally block; ending
     * without the success call rolls the work back.
     */
    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            // Set to null so the next getDatabase() reopens the file and checks its version again.
            db = null;
        }
    }
}
