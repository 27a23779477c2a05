/*
 * Lists the events of the event type given in the "event_type_id" extra. It reads the id, titles
 * the screen with the type's name, and loads those events in the order
 * ModelQueries.getEventsByType returns their ids. An EventsAdapter shows them and opens the artist
 * screen on a tap. SeparatorAdapter wraps that adapter to add day and hour headers.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.BundleChecker;

import java.util.Arrays;

/**
 * The events of one event type, by day and time; tapping one opens its artist on that event.
 */
public class EventTypeListActivity extends BaseActivity {
    private static final String EXTRA_EVENT_TYPE_ID = "event_type_id";

    public static Intent createIntent(Context context, long eventTypeId) {
        Intent intent = new Intent(context, EventTypeListActivity.class);
        intent.putExtra(EXTRA_EVENT_TYPE_ID, eventTypeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setContentView(R.layout.activity_event_list);

        // createIntent stores the id as a long, and it is read back as Long here.
        long eventTypeId = BundleChecker.getExtraOrThrow(EXTRA_EVENT_TYPE_ID, Long.class, getIntent().getExtras());
        Database db = DatabaseFactory.getAppDatabase();
        setTitle(ModelQueries.getEventTypeName(db, eventTypeId));

        // Both header factories compare only neighbouring rows, so the headers are right only if
        // these ids come back in time order.
        EventsAdapter eventsAdapter = new EventsAdapter(EventsDataSet.makeWithEventIds(ModelQueries.getEventsByType(db, eventTypeId), db));
        eventsAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long selectedEventId, long artistId) {
                // Unlike the timetable grid, no event-type filter is passed on to the artist
                // screen.
                startActivity(ArtistDetailActivity.createEventIntent(EventTypeListActivity.this, artistId, selectedEventId));
            }
        });
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new SeparatorAdapter<Event>(eventsAdapter,
                Arrays.asList(new EventDaySeparatorFactory(this), new EventTimeSeparatorFactory(this))));
    }

}
