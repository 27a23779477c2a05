package com.bridania.master.api;

import android.content.ContentValues;

/**
 * One item fetched from the festival API: the table it belongs to and its row.
 */
public class FestModel {
    private final String modelName;
    private final ContentValues row;

    FestModel(String modelName, ContentValues row) {
        this.modelName = modelName;
        this.row = row;
    }

    /**
     * The name of the table the item goes into.
     */
    public String getModelName() {
        return modelName;
    }

    public ContentValues getContentValues(ContentValues values) {
        values.putAll(row);
        return values;
    }
}
