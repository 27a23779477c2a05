/*
 * Holds only a loader tying the FOOD_TYPE type to the FoodTypes table, which has just an id and a
 * name; the class is never instantiated.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The FoodTypes table of the data package.
 */
public final class FoodType {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.FOOD_TYPE, "FoodTypes",
            "FoodTypeId INTEGER PRIMARY KEY,Name TEXT");

    private FoodType() {
    }
}
