/*
 * Shows one event of a tour. onCreate loads the event from the "event_id" extra and finishes at
 * once if it is not found. It then fills in the title, the artist (from "artist_id"), the date and
 * time range, the stage and the show info. setTextOrHide hides any of these that come out empty.
 * The tickets button opens the event's ticketing URL in WebActivity and is hidden when there is no
 * URL.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.web.WebActivity;

/**
 * One event of a tour: title, artist, day and time, stage, show info, and its tickets page.
 */
public class TourEventDetailActivity extends BaseActivity {
    private static final String EXTRA_ARTIST_ID = "artist_id";
    private static final String EXTRA_EVENT_ID = "event_id";

    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        Intent intent = new Intent(context, TourEventDetailActivity.class);
        intent.putExtra(EXTRA_ARTIST_ID, artistId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setContentView(R.layout.activity_tour_event_detail);

        Bundle extras = getIntent().getExtras();
        final Event event;
        try {
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT,
                    BundleChecker.getExtraOrThrow(EXTRA_EVENT_ID, Long.class, extras));
        } catch (ModelCore.ModelNotFoundException e) {
            // Returning right after finish stops the code below from touching views with no event.
            finish();
            return;
        }
        setTitle(event.getTitle());
        ((TextView) findViewById(R.id.tour_event_title)).setText(event.getTitle());
        // Without the extra the id defaults to -1; any lookup that ends in ModelNotFoundException
        // gives null, and the artist row is hidden.
        setTextOrHide(R.id.tour_event_artist, nameOf(Model.ModelType.ARTIST, BundleChecker.getExtra(EXTRA_ARTIST_ID, -1L, extras)));
        ((TextView) findViewById(R.id.tour_event_time)).setText(DateUtils.formatDateRange(this, event.getStart() * 1000L,
                event.getEnd() * 1000L, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        // The stage name comes from the event's own stage id, not from an extra.
        setTextOrHide(R.id.tour_event_stage, nameOf(Model.ModelType.STAGE, event.getStageId()));
        setTextOrHide(R.id.tour_event_show_info, event.getShowInfo());

        View tickets = findViewById(R.id.tour_event_tickets);
        // Final so the click listener can capture it.
        final String ticketingUrl = event.getTicketingUrl();
        // The literal string "null" counts as no URL, like empty or null.
        if (TextUtils.isEmpty(ticketingUrl) || ticketingUrl.equals("null")) {
            tickets.setVisibility(View.GONE);
        } else {
            tickets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(WebActivity.createIntent(TourEventDetailActivity.this, ticketingUrl, null));
                }
            });
        }
    }

    private static String nameOf(Model.ModelType type, long id) {
        try {
            Model model = ModelCore.getCore().requestModel(type, id);
            // Only ARTIST and STAGE are passed in here, so any model that is not an Artist is read
            // as a Stage.
            return model instanceof Artist ? ((Artist) model).getName() : ((Stage) model).getName();
        } catch (ModelCore.ModelNotFoundException e) {
            return null;
        }
    }

    private void setTextOrHide(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // Null or empty text uses GONE, so the row takes no space in the layout.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
