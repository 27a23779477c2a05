/*
 * Holds only a loader that pairs the FAQ model type with the Faqs table and its column
 * definitions; rows point to a category by FaqCategoryId, and the private constructor blocks
 * instantiation.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The Faqs table of the data package.
 */
public final class Faq {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.FAQ, "Faqs",
            "FaqId INTEGER PRIMARY KEY,FaqCategoryId INTEGER,Question TEXT,Answer TEXT,SortOrder INTEGER");

    private Faq() {
    }
}
