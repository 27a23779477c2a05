/*
 * Holds only a loader tying the RADIO_HISTORY type to the RadioHistory table of played titles with
 * their artist and PlayedTime; the class cannot be instantiated.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The RadioHistory table of the data package.
 */
public final class RadioHistory {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.RADIO_HISTORY, "RadioHistory",
            "RadioHistoryId INTEGER PRIMARY KEY,Title TEXT,Artist TEXT,PlayedTime INTEGER");

    private RadioHistory() {
    }
}
