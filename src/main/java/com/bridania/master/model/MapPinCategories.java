/*
 * Holds only a loader for the MapPinCategories table; its CategoryColor column is what
 * ModelQueries.getMapPinCategoryColor reads, and MapPinTypes rows point here by MapPinCategoryId.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The MapPinCategories table of the data package.
 */
public final class MapPinCategories {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.MAP_PIN_CATEGORY, "MapPinCategories",
            "MapPinCategoryId INTEGER PRIMARY KEY,Name TEXT,SortOrder INTEGER,CategoryColor TEXT");

    private MapPinCategories() {
    }
}
