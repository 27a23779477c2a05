/*
 * Holds only a loader tying the FILTER_IMAGE_OVERLAYS type to its table, where each row gives a
 * filter, by FilterId, an image URL; the class is never instantiated.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The FilterImageOverlays table of the data package.
 */
public final class FilterImageOverlays {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.FILTER_IMAGE_OVERLAYS, "FilterImageOverlays",
            "FilterImageOverlayId INTEGER PRIMARY KEY,FilterId INTEGER,ImageUrl TEXT");

    private FilterImageOverlays() {
    }
}
