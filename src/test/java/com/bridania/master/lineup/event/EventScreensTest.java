/*
 * Covers the event screens outside the artist page: the list of events of one type, the stage
 * schedule adapters with day and time separator rows, the reviews screen with its write flow, and
 * the tour event detail screen. Each test first starts the main menu activity and waits until
 * stage 1 loads, so the models and database the screens read are ready. The rows helper turns a
 * list adapter into event ids, with 0 for separators. This lets a whole list, headers included, be
 * checked in one assertion.
 */
package com.bridania.master.lineup.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    private static MainMenuActivity startAndLoadFestival() throws Exception {
        TestSupport.useStubServer();
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);
        // Returns only once stage 1 comes back non-null, so the screens built afterwards find
        // loaded data.
        TestSupport.waitUntil(() -> ModelCore.getCore().requestModel(Model.ModelType.STAGE, 1, false) != null);
        return activity;
    }

    /** The event ids of the rows, with 0 for each separator row. */
    private static List<Long> rows(ListAdapter adapter) {
        List<Long> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Separator rows give a null item and become 0; any non-null item that is not an Event
            // would fail the cast.
            rows.add(adapter.getItem(i) == null ? 0L : ((Event) adapter.getItem(i)).getId());
        }
        return rows;
    }

    private static Intent reviewsOf(long eventId) {
        // The reviews screen takes its event from the event_id extra.
        return new Intent(RuntimeEnvironment.getApplication(), EventReviewActivity.class).putExtra("event_id", eventId);
    }

    @Test
    public void eventTypeListShowsTheEventsOfTheTypeAndATapOpensTheArtist() throws Exception {
        MainMenuActivity main = startAndLoadFestival();
        EventTypeListActivity activity = Robolectric.buildActivity(EventTypeListActivity.class,
                EventTypeListActivity.createIntent(main, 2)).setup().get();

        assertEquals("DJ Set", activity.getTitle().toString());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // a day and a time header before each of the two DJ sets, which fall on different days
        assertEquals(Arrays.asList(0L, 0L, 103L, 0L, 0L, 106L), rows(list.getAdapter()));
        assertEquals("Friday", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // populateItems lays out the list's children, so getChildAt can reach them; child 2 is
        // then the row for event 103.
        shadowOf(list).populateItems();
        list.getChildAt(2).performClick();
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bridania.master.lineup.artist.ArtistDetailActivity", artist.getComponent().getClassName());
        // The tap opens artist 3 with the tapped event, 103.
        assertEquals(3L, artist.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(103L, artist.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    /**
     * The stage screen's schedule: the stage's events, narrowed to a day from the day spinner.
     */
    @Test
    public void stageScheduleIsFilteredByTheDayChosenInTheSpinner() throws Exception {
        MainMenuActivity main = startAndLoadFestival();
        Database db = DatabaseFactory.getAppDatabase();
        // The same adapter feeds the separator wrapper and the direct checks, so filtering it
        // changes what the wrapped rows show.
        EventsAdapter adapter = new EventsAdapter(EventsDataSet.makeWithEventIds(ModelQueries.getEventsByStage(db, 1), db));
        SeparatorAdapter<Event> rows = new SeparatorAdapter<>(adapter,
                Arrays.asList(new EventDaySeparatorFactory(main), new EventTimeSeparatorFactory(main)));
        DaysAdapter days = new DaysAdapter(main, ScheduleDay.getDaysWithEventsAtStage(1));
        // With the all-days entry on, the count is 3: a null item at 0 for all days, then the
        // stage's two days.
        days.setHasAllDays(true);
        assertEquals(3, days.getCount());
        assertNull(days.getItem(0));

        // Filtering to the second day keeps 104 and 108: one day header, then a time header before
        // each event, giving 0, 0, 104, 0, 108.
        adapter.filter(1, days.getItem(2), days.getItem(2));
        assertEquals(Arrays.asList(0L, 0L, 104L, 0L, 108L), rows(rows));
        assertEquals(2, adapter.getData().eventList.size());

        // The null all-days entry lifts the day limit and brings back all four of stage 1's
        // events; rows is read from the bare adapter, so there are no separators.
        adapter.filter(1, days.getItem(0), days.getItem(0));
        assertEquals(Arrays.asList(102L, 101L, 104L, 108L), rows(adapter));
    }

    @Test
    public void reviewsAreListedNewestFirstAndTheWriteButtonAsksToComeBackBeforeTheStart() throws Exception {
        startAndLoadFestival();
        EventReviewActivity activity = Robolectric.buildActivity(EventReviewActivity.class, reviewsOf(101)).setup().get();

        assertEquals("The Tidewaters", activity.getTitle().toString());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first, so "Good" comes before "Great opener".
        assertEquals("Good", ((ReviewModel) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Great opener", ((ReviewModel) list.getAdapter().getItem(1)).getTitle());

        // event 101 starts in July 2027
        activity.findViewById(R.id.event_reviews_write).performClick();
        // Before the event starts, the write button only shows the come-back message.
        assertEquals(activity.getString(R.string.artist_detail_come_back_review),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, no fragment has been added, so no write form opened.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void writingAReviewOfAStartedEventAddsItToTheList() throws Exception {
        startAndLoadFestival();
        // event 110 has a start of 0: it has started
        EventReviewActivity activity = Robolectric.buildActivity(EventReviewActivity.class, reviewsOf(110)).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());

        activity.findViewById(R.id.event_reviews_write).performClick();
        // Idling lets the dialog opened by the click appear before it is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest dialog is the support AlertDialog that holds the review form.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.review_title)).setText("Inspiring");
        ((EditText) dialog.findViewById(R.id.review_text)).setText("Learnt a lot about synths.");
        ((RatingBar) dialog.findViewById(R.id.review_rating)).setRating(4);
        // The positive button submits the title, text and rating entered above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the list and the event's counters update before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        ReviewModel review = (ReviewModel) list.getAdapter().getItem(0);
        assertEquals("Inspiring", review.getTitle());
        assertEquals(4f, review.getRating(), 0f);
        Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, 110);
        assertEquals(1, event.getReviewCount());
        // One review rated 4 gives a count of 1 and an average of 4 / 1 = 4.0.
        assertEquals(4.0, event.getAvgRating(), 0.001);
    }

    @Test
    public void tourEventDetailShowsTheEventAndOpensItsTickets() throws Exception {
        MainMenuActivity main = startAndLoadFestival();
        TourEventDetailActivity activity = Robolectric.buildActivity(TourEventDetailActivity.class,
                TourEventDetailActivity.createEventIntent(main, 1, 101)).setup().get();

        assertEquals("The Tidewaters", ((TextView) activity.findViewById(R.id.tour_event_title)).getText().toString());
        assertEquals("Harbour Stage", ((TextView) activity.findViewById(R.id.tour_event_stage)).getText().toString());
        // Event 101 has no show info, so that view is hidden; event 108 below has it.
        assertEquals(View.GONE, activity.findViewById(R.id.tour_event_show_info).getVisibility());
        activity.findViewById(R.id.tour_event_tickets).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://tickets.example/tidewaters", web.getStringExtra("webview_url"));

        // an event without tickets has no tickets button
        activity = Robolectric.buildActivity(TourEventDetailActivity.class,
                TourEventDetailActivity.createEventIntent(main, 8, 108)).setup().get();
        // A second screen for event 108, which has no tickets, so its tickets button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tour_event_tickets).getVisibility());
        // startsWith checks only the opening of the show info text.
        assertTrue(((TextView) activity.findViewById(R.id.tour_event_show_info)).getText().toString().startsWith("A closing jam"));
    }
}
