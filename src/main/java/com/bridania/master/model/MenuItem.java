/*
 * Holds only a loader tying the MENU_ITEM type to the MenuItems table, whose rows have a title, a
 * MenuType text and a SortOrder; the class is never instantiated.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The MenuItems table of the data package.
 */
public final class MenuItem {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.MENU_ITEM, "MenuItems",
            "MenuItemId INTEGER PRIMARY KEY,Title TEXT,MenuType TEXT,SortOrder INTEGER");

    private MenuItem() {
    }
}
