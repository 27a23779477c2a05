package com.bridania.master.api;

import android.content.ContentValues;
import android.util.Log;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.ModelLoader;

import org.json.JSONObject;

/**
 * The models the festival API serves one by one at {model}/{id}, each read by its loader.
 */
public enum FestApiModel {
    ARTIST(Artist.LOADER), EVENT(Event.LOADER), STAGE(Stage.LOADER), POI(com.bridania.master.model.POI.LOADER),
    PARKING(Parking.LOADER), NEWS(News.LOADER);

    private final ModelLoader loader;

    FestApiModel(ModelLoader loader) {
        this.loader = loader;
    }

    /**
     * The model of that name (any case), or null for an unknown name.
     */
    public static FestApiModel getModel(String modelName) {
        for (FestApiModel model : values()) {
            if (model.name().equalsIgnoreCase(modelName)) {
                return model;
            }
        }
        return null;
    }

    /**
     * The item's row, or null when the JSON is no object or has no id.
     */
    public FestModel deserialize(String json) {
        try {
            ContentValues row = loader.parseJson(new JSONObject(json));
            if (!row.containsKey(loader.getIdColumnName())) {
                return null;
            }
            return new FestModel(loader.getTableName(), row);
        } catch (Exception e) {
            Log.e(FestApiClient.TAG, "Cannot read " + name() + " from " + json, e);
            return null;
        }
    }
}
