/*
 * Holds only a loader tying the FEATURED_NEWS type to the FeaturedNews table, whose rows point at
 * news items by NewsId and carry a SortOrder; nothing instantiates it.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The FeaturedNews table of the data package.
 */
public final class FeaturedNews {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.FEATURED_NEWS, "FeaturedNews",
            "FeaturedNewsId INTEGER PRIMARY KEY,NewsId INTEGER,SortOrder INTEGER");

    private FeaturedNews() {
    }
}
