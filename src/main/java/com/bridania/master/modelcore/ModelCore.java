package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point to the festival's models: single models by type and id (cached), screen data sets
 * loaded off the main thread, and the data package written into the database.
 */
public class ModelCore {
    private static ModelCore core;

    private final Context context = ContextHelper.getApplicationContext();

    private final Map<String, Model> modelCache = new HashMap<>();
    private final Map<String, DataSet> dataSetCache = new HashMap<>();

    public static synchronized ModelCore getCore() {
        if (core == null || core.context != ContextHelper.getApplicationContext()) {
            core = new ModelCore();
        }
        return core;
    }

    public Model requestModel(Model.ModelType type, long id) throws ModelNotFoundException {
        return requestModel(type, id, true);
    }

    /**
     * The model of the active app's database; throws when there is no such row.
     */
    public Model requestModel(Model.ModelType type, long id, boolean useCache) throws ModelNotFoundException {
        String key = type + ":" + id;
        synchronized (modelCache) {
            if (useCache && modelCache.containsKey(key)) {
                return modelCache.get(key);
            }
        }
        ModelLoader loader = ModelLoader.getLoader(type);
        if (loader == null) {
            throw new ModelNotFoundException("No loader for " + type);
        }
        Model model = null;
        Cursor c = DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT * FROM " + loader.getTableName() + " WHERE " + loader.getIdColumnName() + " = ?", String.valueOf(id));
        try {
            if (c.moveToFirst()) {
                model = loader.loadModel(c);
            }
        } finally {
            c.close();
        }
        if (model == null) {
            throw new ModelNotFoundException(type + " " + id + " not found");
        }
        synchronized (modelCache) {
            modelCache.put(key, model);
        }
        return model;
    }

    /**
     * Loads the data set off the main thread (load the first time, reload with the cached set
     * after), keeps it under key, then hands it to onReady on the main thread.
     */
    public void requestDataSet(final String key, final DataSet.DataSetLoader loader) {
        Utils.executeSafely(new AsyncTask<Void, Void, DataSet>() {
            @Override
            protected DataSet doInBackground(Void... params) {
                DataSet old;
                synchronized (dataSetCache) {
                    old = dataSetCache.get(key);
                }
                DataSet result = old == null ? loader.load() : loader.reload(old);
                synchronized (dataSetCache) {
                    dataSetCache.put(key, result);
                }
                return result;
            }

            @Override
            protected void onPostExecute(DataSet dataSet) {
                loader.onReady(dataSet);
            }
        });
    }

    /**
     * Inserts the row, replacing the one with the same id.
     */
    public void persistData(Database db, String table, String idColumn, ContentValues values) {
        db.insertWithOnConflict(table, values, SQLiteDatabase.CONFLICT_REPLACE);
        clearCaches();
    }

    /**
     * Writes a data package into db: each subpackage a loader supports fills that loader's table.
     * A full package replaces the tables it holds; a partial one only inserts or replaces rows.
     */
    public void updateCoreData(InputStream in, Database db, boolean partialUpdate) throws Exception {
        JSONObject dataPackage = new JSONObject(Utils.streamToString(in));
        db.beginTransaction();
        try {
            for (ModelLoader loader : ModelLoader.getLoaders()) {
                for (String subpackage : loader.getSupportedSubpackages()) {
                    JSONArray items = dataPackage.optJSONArray(subpackage);
                    if (items == null) {
                        continue;
                    }
                    if (!partialUpdate) {
                        db.delete(loader.getTableName(), null);
                    }
                    for (ContentValues row : loader.parseJsonArray(items)) {
                        db.insertWithOnConflict(loader.getTableName(), row, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        clearCaches();
    }

    private void clearCaches() {
        synchronized (modelCache) {
            modelCache.clear();
        }
        synchronized (dataSetCache) {
            dataSetCache.clear();
        }
    }

    public static class ModelNotFoundException extends Exception {
        public ModelNotFoundException(String message) {
            super(message);
        }
    }
}
