/*
 * Holds only a loader tying the MAP_PIN_ITEM_TYPE type to the MapPinItemTypes table, where each
 * named row links a map pin item, by MapPinItemId, to a sub-type id.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The MapPinItemTypes table of the data package.
 */
public final class MapPinItemTypes {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.MAP_PIN_ITEM_TYPE, "MapPinItemTypes",
            "MapPinItemTypeId INTEGER PRIMARY KEY,Name TEXT,MapPinItemId INTEGER,SubTypeId INTEGER");

    private MapPinItemTypes() {
    }
}
