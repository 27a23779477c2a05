/*
 * Holds only a loader tying the MAP_PIN_ADDRESS type to the MapPinAddress table, where each row
 * gives a POI, by PoiId, a street address, city, state and zip.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The MapPinAddress table of the data package.
 */
public final class MapPinAddress {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.MAP_PIN_ADDRESS, "MapPinAddress",
            "MapPinAddressId INTEGER PRIMARY KEY,PoiId INTEGER,Address1 TEXT,City TEXT,State TEXT,Zip TEXT");

    private MapPinAddress() {
    }
}
