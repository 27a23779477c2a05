/*
 * Only declares the EventArtists table, linking events to artists with a sort order, through
 * LOADER; the private constructor keeps the class from being instantiated.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The EventArtists table of the data package.
 */
public final class EventArtist {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.EVENT_ARTIST, "EventArtists",
            "EventArtistId INTEGER PRIMARY KEY,EventId INTEGER,ArtistId INTEGER,SortOrder INTEGER");

    private EventArtist() {
    }
}
