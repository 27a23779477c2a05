/*
 * Shows a dialog with a title field, a text field and a rating bar, and on Submit stores the
 * entered review for the event whose id it was created with. Saving first updates the event's
 * stored review count and average, then inserts the review row stamped with the current time, then
 * tells the host activity. Subclasses replace saveReview to reuse the same dialog for other
 * things.
 */
package com.bridania.master.retail;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.TimeUtils;

/**
 * Asks for a review of an event (title, text and a rating of up to five stars) and stores it as
 * a row of the EventReviews table; the event's review count and average rating count it in. A
 * host that implements OnReviewSavedListener hears of it.
 */
public class ReviewDialogFragment extends DialogFragment {
    private static final String ARG_EVENT_ID = "event_id";

    public interface OnReviewSavedListener {
        void onReviewSaved(long eventId);
    }

    /**
     * Only the event's id goes into the arguments, so the event is looked up again when the review
     * is saved.
     */
    public static ReviewDialogFragment newEventInstance(Event event) {
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_EVENT_ID, event.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog places the view itself; the three fields
        // are read from it only when Submit is pressed.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_review, null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.review_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.review_dialog_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveReview(((EditText) view.findViewById(R.id.review_title)).getText().toString(),
                                ((EditText) view.findViewById(R.id.review_text)).getText().toString(),
                                ((RatingBar) view.findViewById(R.id.review_rating)).getRating());
                    }
                })
                .setNegativeButton(R.string.review_dialog_cancel, null)
                .create();
    }

    /**
     * Stores the review; a subclass stores a review of something else.
     */
    protected void saveReview(String title, String text, float rating) {
        long eventId = getArguments().getLong(ARG_EVENT_ID);
        Database db = DatabaseFactory.getAppDatabase();
        try {
            Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId, false);
            long count = event.getReviewCount() + 1;
            // Folds the new rating into the running average. An average of 4.0 over 3 reviews plus
            // a rating of 5 gives (4.0 × 3 + 5) / 4 = 4.25, with a count of 4.
            double average = (event.getAvgRating() * event.getReviewCount() + rating) / count;
            db.getDatabase().execSQL("UPDATE Events SET ReviewCount = ?, AvgRating = ? WHERE EventId = ?",
                    new Object[]{count, average, eventId});
        } catch (ModelCore.ModelNotFoundException e) {
            // When the event can't be found, no review row is stored and no listener is told,
            // because both steps come after this lookup.
            return;
        }

        ContentValues values = new ContentValues();
        values.put("EventId", eventId);
        values.put("Title", title);
        values.put("ReviewText", text);
        values.put("Rating", rating);
        values.put("ReviewDateTime", TimeUtils.getCurrentTime());
        ModelCore.getCore().persistData(db, "EventReviews", "EventReviewId", values);

        // Only the host activity is told here; ReviewPOIDialogFragment tells its target fragment
        // instead.
        if (getActivity() instanceof OnReviewSavedListener) {
            ((OnReviewSavedListener) getActivity()).onReviewSaved(eventId);
        }
    }
}
