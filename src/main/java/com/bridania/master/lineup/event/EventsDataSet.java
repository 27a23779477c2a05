package com.bridania.master.lineup.event;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of events, in the order of the ids it was made from (ids with no event are left out).
 */
public class EventsDataSet extends DataSet {

    public List<Event> eventList = new ArrayList<>();

    /**
     * The events of ids (none for null), read from appDb.
     */
    public static EventsDataSet makeWithEventIds(List<Long> ids, Database appDb) {
        return makeWithEventIds(ids, null, appDb, false);
    }

    /**
     * As makeWithEventIds(ids, appDb); with applyFilter, the events whose type the filter leaves
     * out are dropped.
     */
    public static EventsDataSet makeWithEventIds(List<Long> ids, EventTypeFilteringManager filter, Database appDb, boolean applyFilter) {
        EventsDataSet set = new EventsDataSet();
        if (ids == null) {
            return set;
        }
        for (long id : ids) {
            Cursor c = appDb.rawQuery("SELECT * FROM Events WHERE EventId = ?", String.valueOf(id));
            try {
                if (c.moveToFirst()) {
                    Event event = (Event) Event.LOADER.loadModel(c);
                    if (!applyFilter || filter.isEventTypeIncluded(event.getEventTypeId())) {
                        set.eventList.add(event);
                    }
                }
            } finally {
                c.close();
            }
        }
        return set;
    }
}
