/*
 * Keeps a process-wide registry of loaders and turns data-package JSON into table rows and query
 * cursors into models. Each loader adds itself to LOADERS when constructed, so getLoader finds a
 * type only after the class holding its loader has initialized. Subclasses register a JsonParser
 * per JSON key through putParserHelper, which parseJsonArray and parseJson then use to build
 * ContentValues rows. loadModels runs SQL and maps each cursor row through the subclass's
 * loadModel.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Knows one model's table and how its rows come from the data package's JSON: each JSON key with
 * a parser helper is written to that helper's column.
 */
public abstract class ModelLoader {

    /**
     * Shared by all threads, so every access locks on the list itself.
     */
    private static final List<ModelLoader> LOADERS = new ArrayList<>();

    private final Map<String, JsonParser> parserHelpers = new HashMap<>();

    /**
     * Every construction registers; a second loader of the same type is added too, and getLoader
     * returns whichever was added first.
     */
    protected ModelLoader() {
        synchronized (LOADERS) {
            LOADERS.add(this);
        }
    }

    /**
     * The loader of a model type, once its class has been loaded.
     */
    public static ModelLoader getLoader(Model.ModelType type) {
        for (ModelLoader loader : getLoaders()) {
            if (loader.getModelType() == type) {
                return loader;
            }
        }
        return null;
    }

    static List<ModelLoader> getLoaders() {
        synchronized (LOADERS) {
            // Returns a copy, so callers iterate without holding the lock while new loaders
            // register.
            return new ArrayList<>(LOADERS);
        }
    }

    public abstract Model.ModelType getModelType();

    public abstract Collection<String> getSupportedSubpackages();

    public abstract String getTableName();

    public abstract String getSqlCreateString();

    public abstract String getIdColumnName();

    public abstract HashMap<String, HashMap<String, String>> getTableHashMap();

    public abstract Model loadModel(Cursor c);

    /**
     * A later helper for the same key replaces the earlier one.
     */
    protected void putParserHelper(String jsonKey, JsonParser parser) {
        parserHelpers.put(jsonKey, parser);
    }

    /**
     * The row's values from one JSON object of the package; keys without a helper are left out.
     */
    public ContentValues parseJson(JSONObject object) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JsonParser parser = parserHelpers.get(key);
            // Keys without a helper and JSON null values are both skipped, so that column is
            // absent from the row rather than set.
            if (parser != null && !object.isNull(key)) {
                parser.parse(object, key, values);
            }
        }
        return values;
    }

    /**
     * Every object of the array as row values.
     */
    public List<ContentValues> parseJsonArray(JSONArray array) {
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped, so an array of an object, the number 3 and
            // another object gives two rows.
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                rows.add(parseJson(object));
            }
        }
        return rows;
    }

    /**
     * The models of the query's rows on db.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> ArrayList<T> loadModels(Database db, String sql, String... args) {
        ArrayList<T> models = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // The cast is unchecked: T must match the class loadModel builds, or a
                // ClassCastException appears where the caller uses an element.
                models.add((T) loadModel(c));
            }
        } finally {
            // Closed in finally so that a failing loadModel does not leak the cursor.
            c.close();
        }
        return models;
    }

    protected long readLong(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query did not select the
        // column.
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    protected String readString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    protected double readDouble(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    protected boolean readBoolean(Cursor c, String column) {
        // Any nonzero integer reads as true.
        return c.getInt(c.getColumnIndexOrThrow(column)) != 0;
    }

    /**
     * Writes one JSON value into its column.
     */
    public abstract static class JsonParser {
        protected final String column;

        public JsonParser(String column) {
            this.column = column;
        }

        public abstract void parse(JSONObject object, String key, ContentValues values);
    }

    /**
     * Whole numbers; JSON booleans are stored as 1 or 0.
     */
    public static class JsonLongParser extends JsonParser {
        public JsonLongParser(String column) {
            super(column);
        }

        @Override
        public void parse(JSONObject object, String key, ContentValues values) {
            Object value = object.opt(key);
            // true becomes 1 and false 0. Other values go through optLong, which yields 0 for
            // non-numbers and cuts 3.7 down to 3.
            if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? 1L : 0L);
            } else {
                values.put(column, object.optLong(key));
            }
        }
    }

    public static class JsonStringParser extends JsonParser {
        public JsonStringParser(String column) {
            super(column);
        }

        @Override
        public void parse(JSONObject object, String key, ContentValues values) {
            // optString turns numbers into text, so 12 is stored as "12".
            values.put(column, object.optString(key));
        }
    }

    public static class JsonDoubleParser extends JsonParser {
        public JsonDoubleParser(String column) {
            super(column);
        }

        @Override
        public void parse(JSONObject object, String key, ContentValues values) {
            // optDouble yields NaN for values that are not numbers.
            values.put(column, object.optDouble(key));
        }
    }
}
