/*
 * Holds only a loader tying the MAP_PIN_SUB_TYPE type to the MapPinSubTypes table, where each row
 * links a POI by PoiId to a sub-type id.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The MapPinSubTypes table of the data package.
 */
public final class MapPinSubTypes {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.MAP_PIN_SUB_TYPE, "MapPinSubTypes",
            "MapPinSubTypeId INTEGER PRIMARY KEY,PoiId INTEGER,SubTypeId INTEGER");

    private MapPinSubTypes() {
    }
}
