/*
 * Holds only a loader tying the FEATURED_EVENT type to the FeaturedEvents table, whose rows point
 * at events by EventId and carry a SortOrder; the class is never instantiated.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The FeaturedEvents table of the data package.
 */
public final class FeaturedEvent {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.FEATURED_EVENT, "FeaturedEvents",
            "FeaturedEventId INTEGER PRIMARY KEY,EventId INTEGER,SortOrder INTEGER");

    private FeaturedEvent() {
    }
}
