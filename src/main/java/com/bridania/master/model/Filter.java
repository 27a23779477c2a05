/*
 * Holds only a loader tying the FILTER type to the Filters table; FilterImageOverlays rows refer
 * to these rows by FilterId.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The Filters table of the data package.
 */
public final class Filter {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.FILTER, "Filters",
            "FilterId INTEGER PRIMARY KEY,Name TEXT,SortOrder INTEGER");

    private Filter() {
    }
}
