/*
 * Reads the event id and the optional event-type filter from the intent that
 * createParticipantsIntent builds, loads the event through ModelCore, and closes at once when the
 * event cannot be found. The event's participants, read from the app database, fill a
 * TourPerformerAdapter shown in a spaced two-column grid. A tap passes the performer id, together
 * with this screen's event id and the same filter, on to ArtistDetailActivity.
 */
package com.bridania.master.lineup.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.TourPerformerAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.BundleChecker;

/**
 * The artists of a multi-artist event in a two-column grid; tapping one opens that artist on the
 * event, with the event-type filter the screen was given.
 */
public class ParticipantsActivity extends BaseActivity {
    /**
     * The key shared by createParticipantsIntent and onCreate; the two filter extras use literal
     * keys, and these must be spelled the same in both methods.
     */
    private static final String EXTRA_EVENT_ID = "event_id";

    private long eventId;
    /**
     * Either filter value may be null when the caller passed none; this screen never reads them
     * and only passes them on when a performer is tapped.
     */
    private long[] eventTypeFilterIds;
    private String eventFilterType;

    public static Intent createParticipantsIntent(Context context, long eventId, long[] eventTypeFilterIds, String eventFilterType) {
        Intent intent = new Intent(context, ParticipantsActivity.class);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setContentView(R.layout.activity_participants);

        Bundle extras = getIntent().getExtras();
        // The event id is required, so a missing one throws; the two filter extras below read as
        // null when absent.
        eventId = BundleChecker.getExtraOrThrow(EXTRA_EVENT_ID, Long.class, extras);
        eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
        eventFilterType = extras.getString("event_filter_type");
        Event event;
        try {
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (ModelCore.ModelNotFoundException e) {
            // finish() does not end this method, so the return keeps the null event from being
            // used below.
            finish();
            return;
        }
        setTitle(event.getTitle());

        TourPerformerAdapter adapter = new TourPerformerAdapter(this,
                Event.LOADER.getParticipants(DatabaseFactory.getAppDatabase(), event), false);
        adapter.setOnClickPerformerListener(new TourPerformerAdapter.OnClickPerformerListener() {
            @Override
            public void onClickPerformer(long performerId) {
                // The listener reads the fields at the moment of the tap, so it sends the values
                // onCreate stored.
                startActivity(ArtistDetailActivity.createEventIntent(ParticipantsActivity.this, performerId, eventId, eventTypeFilterIds, eventFilterType));
            }
        });
        RecyclerView grid = (RecyclerView) findViewById(R.id.participants_grid);
        // Two columns, with the spacing decoration taking its gap from the participants_spacing
        // dimension.
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        grid.addItemDecoration(new TourPerformerAdapter.GridSpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.participants_spacing), false));
        grid.setAdapter(adapter);
    }

}
