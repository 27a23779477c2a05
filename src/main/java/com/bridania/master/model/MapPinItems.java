/*
 * Holds only a loader for the MapPinItems table, where each row is an item of a POI, by PoiId,
 * with a name, a description and a price range kept in two DOUBLE columns.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The MapPinItems table of the data package.
 */
public final class MapPinItems {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.MAP_PIN_ITEM, "MapPinItems",
            "MapPinItemId INTEGER PRIMARY KEY,PoiId INTEGER,Name TEXT,Description TEXT,PriceTo DOUBLE,PriceFrom DOUBLE");

    private MapPinItems() {
    }
}
