package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A loader whose table, subpackage and JSON keys all follow its column list: the subpackage is
 * named as the table, each JSON key as its column, and the first column is the id.
 */
public class TableLoader extends ModelLoader {
    private final Model.ModelType modelType;
    private final String tableName;
    private final String columns;

    /**
     * columns as in a CREATE TABLE statement, e.g. "FaqId INTEGER PRIMARY KEY,Question TEXT".
     */
    public TableLoader(Model.ModelType modelType, String tableName, String columns) {
        this.modelType = modelType;
        this.tableName = tableName;
        this.columns = columns;
        for (String column : columns.split(",")) {
            String[] parts = column.trim().split("\\s+");
            String type = parts[1].toUpperCase();
            if (type.equals("INTEGER") || type.equals("BOOLEAN")) {
                putParserHelper(parts[0], new JsonLongParser(parts[0]));
            } else if (type.equals("REAL") || type.equals("DOUBLE")) {
                putParserHelper(parts[0], new JsonDoubleParser(parts[0]));
            } else {
                putParserHelper(parts[0], new JsonStringParser(parts[0]));
            }
        }
    }

    @Override
    public Model.ModelType getModelType() {
        return modelType;
    }

    @Override
    public Collection<String> getSupportedSubpackages() {
        return Collections.singletonList(tableName);
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getSqlCreateString() {
        return "CREATE TABLE IF NOT EXISTS " + tableName + "(" + columns + ")";
    }

    @Override
    public String getIdColumnName() {
        return columns.trim().split("\\s+")[0];
    }

    @Override
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        return null;
    }

    /**
     * The row as a plain model; loaders of models with getters override this.
     */
    @Override
    public Model loadModel(Cursor c) {
        return new Row(modelType, readLong(c, getIdColumnName()), c);
    }

    /**
     * The models of the query's rows (on the active app's database). With useLimit, at most limit
     * of them: " LIMIT ?" is added to the query.
     */
    protected <T extends Model> ArrayList<T> loadModels(String sql, String limit, boolean useLimit, String... args) {
        List<String> selectionArgs = new ArrayList<>(Arrays.asList(args));
        if (useLimit) {
            sql += " LIMIT ?";
            selectionArgs.add(limit);
        }
        return loadModels(DatabaseFactory.getAppDatabase(), sql, selectionArgs.toArray(new String[0]));
    }

    /**
     * A row of a table whose model has no getters of its own: its type, id and values.
     */
    public static class Row extends Model {
        private final Model.ModelType modelType;
        private final long id;
        public final ContentValues values = new ContentValues();

        Row(Model.ModelType modelType, long id, Cursor c) {
            this.modelType = modelType;
            this.id = id;
            DatabaseUtils.cursorRowToContentValues(c, values);
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public Model.ModelType getModelType() {
            return modelType;
        }
    }
}
