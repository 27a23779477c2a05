/*
 * Declares the Weathers table through a plain TableLoader, so the Weathers subpackage fills it and
 * rows load as generic Row models keyed by WeatherId.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The Weathers table of the data package.
 */
public final class Weathers {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.WEATHER, "Weathers",
            "WeatherId INTEGER PRIMARY KEY,Day TEXT,High INTEGER,Low INTEGER,Summary TEXT");

    private Weathers() {
    }
}
