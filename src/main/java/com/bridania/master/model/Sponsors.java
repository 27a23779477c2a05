/*
 * Declares the Sponsors table through a plain TableLoader: the Sponsors subpackage fills its six
 * columns, and rows load as generic Row models keyed by SponsorId.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The Sponsors table of the data package.
 */
public final class Sponsors {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.SPONSOR, "Sponsors",
            "SponsorId INTEGER PRIMARY KEY,Name TEXT,SponsorImage TEXT,SponsorUrl TEXT,SortOrder INTEGER,SponsorImage2x TEXT");

    private Sponsors() {
    }
}
