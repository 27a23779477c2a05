/*
 * Declares the VendorFoodTypes table of PoiId and FoodTypeId pairs through a plain TableLoader;
 * its subpackage fills it, and rows load as generic Row models.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The VendorFoodTypes table of the data package.
 */
public final class VendorFoodType {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.VENDOR_FOOD_TYPE, "VendorFoodTypes",
            "VendorFoodTypeId INTEGER PRIMARY KEY,PoiId INTEGER,FoodTypeId INTEGER");

    private VendorFoodType() {
    }
}
