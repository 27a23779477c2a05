/*
 * Only declares the EventTypes table, each type with a name, colour and sort order, through
 * LOADER; the private constructor prevents instances.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The EventTypes table of the data package.
 */
public final class EventType {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.EVENT_TYPE, "EventTypes",
            "EventTypeId INTEGER PRIMARY KEY,EventTypeName TEXT,EventTypeColor TEXT,SortOrder INTEGER");

    private EventType() {
    }
}
