/*
 * Lists the reviews of one event and lets the user write one. onCreate reads the "event_id" extra,
 * titles the screen from the event, wires the write button, and fills the ListView through
 * loadReviews. Each tap on the button loads the event again and compares the user's current time
 * with the event's UTC start. Before the start it shows a message; from the start on it opens
 * ReviewDialogFragment, whose onReviewSaved callback reloads the list.
 */
package com.bridania.master.lineup.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;

import java.util.Date;

/**
 * The reviews of an event (extra "event_id"), newest first, and writing one: once the event has
 * started the review dialog opens, before that a "come back later" message.
 */
public class EventReviewActivity extends BaseActivity implements ReviewDialogFragment.OnReviewSavedListener {
    private long eventId;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setContentView(R.layout.activity_event_reviews);

        eventId = BundleChecker.getExtraOrThrow("event_id", Long.class, getIntent().getExtras());
        Event event = loadEvent();
        // If the event can't be found, the title stays at the activity default and the reviews
        // still load.
        if (event != null) {
            setTitle(event.getTitle());
        }
        list = (ListView) findViewById(android.R.id.list);
        // Shown in place of the list when the event has no reviews.
        list.setEmptyView(findViewById(android.R.id.empty));
        findViewById(R.id.event_reviews_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWriteReview();
            }
        });
        loadReviews();
    }

    private void loadReviews() {
        // Resource id 0 is unused because getView inflates its own row layout; each call builds a
        // new adapter, so a reload replaces the whole list.
        list.setAdapter(new ArrayAdapter<ReviewModel>(this, 0, ModelQueries.getReviewsByEvent(DatabaseFactory.getAppDatabase(), eventId)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; new ones are inflated without being attached to the
                // parent, since the ListView adds them itself.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.event_review_item, parent, false);
                ReviewModel review = getItem(position);
                ((TextView) view.findViewById(R.id.event_review_title)).setText(review.getTitle());
                ((TextView) view.findViewById(R.id.event_review_text)).setText(review.getReviewText());
                ((TextView) view.findViewById(R.id.event_review_date)).setText(
                        android.text.format.DateFormat.getDateFormat(getContext()).format(new Date(review.getReviewDateTime() * 1000L)));
                ((RatingHolder) view.findViewById(R.id.event_review_rating)).setRating(review.getRating());
                return view;
            }
        });
    }

    private Event loadEvent() {
        try {
            // A missing event becomes null instead of an exception, so the callers can skip their
            // work.
            return (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (ModelCore.ModelNotFoundException e) {
            return null;
        }
    }

    private void onClickWriteReview() {
        Event event = loadEvent();
        if (event == null) {
            // If the event has disappeared, the tap does nothing.
            return;
        }
        // A time equal to the start counts as started, so writing opens at the start itself.
        if (TimeUtils.getCurrentUserTime() < event.getUTCStart()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.artist_detail_come_back_review)
                    .setPositiveButton(R.string.camera_ok, null)
                    .show();
        } else {
            ReviewDialogFragment.newEventInstance(event).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onReviewSaved(long eventId) {
        // The callback's eventId parameter is not used; the reload uses this screen's own eventId.
        loadReviews();
    }
}
