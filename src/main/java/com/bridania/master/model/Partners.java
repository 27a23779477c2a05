/*
 * Holds only a loader tying the PARTNER type to the Partners table, whose rows carry a name, image
 * URL, website and SortOrder; the class cannot be instantiated.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The Partners table of the data package.
 */
public final class Partners {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.PARTNER, "Partners",
            "PartnerId INTEGER PRIMARY KEY,Name TEXT,ImageUrl TEXT,Website TEXT,SortOrder INTEGER");

    private Partners() {
    }
}
