/*
 * Holds only a loader for the Feeds table under the FEED type; News rows refer to these rows
 * through their FeedId column.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The Feeds table of the data package.
 */
public final class Feed {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.FEED, "Feeds",
            "FeedId INTEGER PRIMARY KEY,Name TEXT,FeedType TEXT,Url TEXT");

    private Feed() {
    }
}
