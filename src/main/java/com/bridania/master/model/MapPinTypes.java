/*
 * Maps rows of the MapPinTypes table to objects giving a pin type's name, category, marker colour
 * and whether it can be reviewed. The anonymous loader subclass fills the private fields straight
 * from a cursor, and ModelQueries.getAllMapPinTypes returns the whole table through it in id
 * order.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

/**
 * A kind of map pin, the type of a POI.
 */
public class MapPinTypes extends Model {

    public static final TableLoader LOADER = new TableLoader(ModelType.MAP_PIN_TYPE, "MapPinTypes",
            "MapPinTypeId INTEGER PRIMARY KEY,Name TEXT,MapPinCategoryId INTEGER,IsReviewable BOOLEAN,"
                    + "IsAlwaysVisible BOOLEAN,MarkerImageColor TEXT,MarkerImageUrl TEXT,SymbolImageColor TEXT,"
                    + "SymbolImagePlacementX INTEGER,SymbolImagePlacementY INTEGER,SymbolImageUrl TEXT,StartSortTypeId INTEGER") {
        // Reads five of the twelve declared columns; the visibility, image, placement and sort
        // columns are never kept, so exposing one of them needs a field, a read here and a getter.
        @Override
        public Model loadModel(Cursor c) {
            MapPinTypes type = new MapPinTypes();
            type.id = readLong(c, "MapPinTypeId");
            type.name = readString(c, "Name");
            type.mapPinCategoryId = readLong(c, "MapPinCategoryId");
            type.markerImageColor = readString(c, "MarkerImageColor");
            type.isReviewable = readBoolean(c, "IsReviewable");
            return type;
        }
    };

    /**
     * Set only by the loader above; the class has no setters, so nothing outside it can change a
     * loaded type.
     */
    private long id, mapPinCategoryId;
    private String name, markerImageColor;
    private boolean isReviewable;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_TYPE;
    }

    public String getName() {
        return name;
    }

    public long getMapPinCategoryId() {
        return mapPinCategoryId;
    }

    /**
     * "#RRGGBB", or empty when the type takes its category's colour.
     */
    public String getMarkerImageColor() {
        return markerImageColor;
    }

    public boolean isReviewable() {
        return isReviewable;
    }
}
