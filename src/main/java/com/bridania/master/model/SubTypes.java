/*
 * Declares the SubTypes table through a plain TableLoader, so the SubTypes subpackage fills it and
 * rows load as generic Row models keyed by SubTypeId.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The SubTypes table of the data package.
 */
public final class SubTypes {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.SUB_TYPE, "SubTypes",
            "SubTypeId INTEGER PRIMARY KEY,Name TEXT,MapPinTypeId INTEGER,SortOrder INTEGER");

    private SubTypes() {
    }
}
