/*
 * Holds only a loader tying the FAQ_CATEGORY type to the FaqCategories table, whose FaqCategoryId
 * is the key that Faqs rows refer to; the class is never instantiated.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The FaqCategories table of the data package.
 */
public final class FaqCategory {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.FAQ_CATEGORY, "FaqCategories",
            "FaqCategoryId INTEGER PRIMARY KEY,Name TEXT,SortOrder INTEGER");

    private FaqCategory() {
    }
}
