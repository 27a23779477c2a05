/*
 * Exercises the artist detail screen and its profile fragment against the loaded festival data. It
 * covers the header, the schedule rows, the about tab with its social rows, the like and
 * add-to-schedule buttons, the single-event view with its expand row, the preference switches and
 * stage map clicks. It also covers the image view used for toggled buttons. Every test starts from
 * the data loaded in the @Before method. Several tests then change the app database or the
 * preferences before opening the screen, so that the screen reads the changed values. The open
 * helper waits for schedule rows, so assertions run only once the rows are built.
 */
package com.bridania.master.lineup.artist;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtistDetailActivityTest {

    @Before
    public void loadFestival() throws Exception {
        TestSupport.loadFestival();
    }

    private static ArtistDetailActivity open(Intent intent) throws Exception {
        ActivityController<ArtistDetailActivity> controller = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup();
        final ArtistDetailActivity activity = controller.get();
        // Polls until the fragment's schedule layout has at least one child, so callers see the
        // built rows rather than an empty layout.
        TestSupport.waitUntil(() -> fragment(activity).getScheduleLayout().getChildCount() > 0);
        return activity;
    }

    private static ProfileFragment fragment(ArtistDetailActivity activity) {
        // The profile fragment sits in the content frame; the cast fails if a fragment of another
        // type is there.
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
        // no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void artistShowsHeaderScheduleAndAbout() throws Exception {
        ArtistDetailActivity activity = open(ArtistDetailActivity.createArtistIntent(activityContext(), 1));
        ProfileFragment fragment = fragment(activity);

        // The title sits on the toolbar in the window's decor view, not inside the fragment.
        assertEquals("The Tidewaters", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("128", text(fragment.getView(), R.id.prof_hdr_likes_txt));
        // events 109 and 101 as headliner, 108 as a participant
        ViewGroup schedule = fragment.getScheduleLayout();
        assertEquals(3, schedule.getChildCount());
        View first = schedule.getChildAt(0);
        assertEquals("Harbour Stage", text(first, R.id.artist_detail_schedule_event_stage));
        assertEquals("Concert", text(first, R.id.event_list_item_type));
        assertEquals("Day 1", text(first, R.id.artist_detail_schedule_day));
        // Only the first row shows tickets and the second hides them, so the ticket container is
        // decided row by row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.artist_detail_schedule_tickets_container).getVisibility());
        assertEquals(View.GONE, schedule.getChildAt(1).findViewById(R.id.artist_detail_schedule_tickets_container).getVisibility());
        // The third row, the event where the artist only takes part, shows the multi-artist
        // container.
        assertEquals(View.VISIBLE, schedule.getChildAt(2).findViewById(R.id.artist_detail_schedule_multi_container).getVisibility());
        // Two tabs, schedule and about, because this artist has about content; compare the single
        // tab in the TBD test.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.profile_tab_bar)).getChildCount());
        assertEquals(View.VISIBLE, fragment.getAboutLayout().findViewById(R.id.artist_detail_about_twitter_container).getVisibility());
    }

    @Test
    public void likeAddToScheduleAndSocialRows() throws Exception {
        ArtistDetailActivity activity = open(ArtistDetailActivity.createArtistIntent(activityContext(), 1));
        ProfileFragment fragment = fragment(activity);

        // Two clicks toggle the like on and then off. Each state is read back through a new
        // ArtistLike for id 1.
        activity.findViewById(R.id.profile_like_button).performClick();
        assertTrue(new ArtistLike(1).isLiked());
        activity.findViewById(R.id.profile_like_button).performClick();
        assertFalse(new ArtistLike(1).isLiked());

        View first = fragment.getScheduleLayout().getChildAt(0);
        // The first row is event 101, so its add button schedules 101, and the row's label
        // switches to the added text.
        first.findViewById(R.id.artist_detail_schedule_add_btn).performClick();
        assertTrue(new ScheduledEvent(101).isScheduled());
        assertEquals(activity.getString(R.string.my_schedule_added), text(first, R.id.artist_detail_schedule_add_txt));

        fragment.getAboutLayout().findViewById(R.id.artist_detail_about_twitter_container).performClick();
        // Social rows open the web screen, with the link in the webview_url extra.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.twitter.com/tidewaters", web.getStringExtra("webview_url"));

        // the SoundCloud row shows the artist's SoundCloud page on the player page
        fragment.getAboutLayout().findViewById(R.id.artist_detail_about_soundcloud_container).performClick();
        // The player is built from the captured intent, so that intent's extras decide that the
        // web view is shown and what it loads.
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView page = (WebView) player.findViewById(R.id.player_web);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://soundcloud.com/tidewaters", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void singleEventShowsOnlyItUntilViewOtherEvents() throws Exception {
        // Opening with event 101 shows that event's row plus one expand row.
        ArtistDetailActivity activity = open(ArtistDetailActivity.createEventIntent(activityContext(), 1, 101));
        ViewGroup schedule = fragment(activity).getScheduleLayout();

        assertEquals(2, schedule.getChildCount());
        // The expand row counts the artist's other events: 3 in all minus the 1 shown gives 2.
        assertEquals("View 2 other events", text(schedule.getChildAt(1), R.id.artist_detail_view_more_text));
        schedule.getChildAt(1).performClick();
        // After the click: 3 event rows plus the collapse row gives 4 children.
        assertEquals(4, schedule.getChildCount());
        assertEquals(activity.getString(R.string.artist_detail_view_less), text(schedule.getChildAt(3), R.id.artist_detail_view_more_text));
    }

    @Test
    public void tbdEventsAndLikesOffAndNoAboutContent() throws Exception {
        // Both preferences are set before open, so they are in place when the screen builds.
        TestSupport.setAppPreference("AP_TBD_EVENTS_ENABLED", true);
        TestSupport.setAppPreference("AP_LIKES_ENABLED", false);
        ArtistDetailActivity activity = open(ArtistDetailActivity.createArtistIntent(activityContext(), 5));

        // The first row of artist 5 shows TBD in place of a time while the TBD preference is on.
        assertEquals("TBD", text(fragment(activity).getScheduleLayout().getChildAt(0), R.id.artist_detail_schedule_time));
        // With likes off, the header's likes view is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.profile_header_likes).getVisibility());
        // no bio and no links: only the schedule tab
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.profile_tab_bar)).getChildCount());
    }

    @Test
    public void aFestImageViewShowsItsSelectedImageWhileSelected() {
        // The attribute set supplies both images; the selected state chooses which one is drawn,
        // checked through the resource id the drawable was created from.
        FestImageView view = new FestImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.image, "@drawable/event_detail_plus_ic")
                .addAttribute(R.attr.selectedImage, "@drawable/event_detail_check_ic").build());
        view.setSelected(true);
        assertEquals(R.drawable.event_detail_check_ic, shadowOf(view.getDrawable()).getCreatedFromResId());
        view.setSelected(false);
        assertEquals(R.drawable.event_detail_plus_ic, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFestImageViewTintsItsSelectorBackground() {
        FestImageView view = new FestImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/event_detail_plus_ic")
                .addAttribute(R.attr.isSelector, "true")
                .addAttribute(R.attr.applyColorToBackground, "true").build());
        // With isSelector and applyColorToBackground both true, the background ends up as a
        // FestStateDrawable.
        assertTrue(view.getBackground() instanceof FestStateDrawable);
    }

    @Test
    public void eventThatFailsToLoadOpensTheWholeSchedule() throws Exception {
        // Event 999 does not load, so the screen falls back to all three of artist 1's rows.
        ArtistDetailActivity activity = open(ArtistDetailActivity.createEventIntent(activityContext(), 1, 999));
        assertEquals(3, fragment(activity).getScheduleLayout().getChildCount());
    }

    @Test
    public void eventTypeWithAnEmptyColorKeepsTheAccentButton() throws Exception {
        ContentValues noColor = new ContentValues();
        // Writes an empty colour for event type 1 before the screen opens.
        noColor.put("EventTypeColor", "");
        DatabaseFactory.getAppDatabase().update("EventTypes", noColor, "EventTypeId = ?", "1");
        ArtistDetailActivity activity = open(ArtistDetailActivity.createArtistIntent(activityContext(), 1));

        View first = fragment(activity).getScheduleLayout().getChildAt(0);
        // The type container is hidden, while the add label keeps its normal text.
        assertEquals(View.GONE, first.findViewById(R.id.artist_detail_schedule_event_type_container).getVisibility());
        assertEquals(activity.getString(R.string.my_schedule_add), text(first, R.id.artist_detail_schedule_add_txt));
    }

    @Test
    public void stageMapStartsNothingForAStageItCannotShow() throws Exception {
        // With the map preference on, a stage click may start the map screen.
        TestSupport.setAppPreference("AP_PROFILE_SHOW_MAP", true);
        ArtistDetailActivity activity = open(ArtistDetailActivity.createArtistIntent(activityContext(), 1));
        activity.onClickStage(2);
        assertEquals(MapTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a stage that fails to load
        activity.onClickStage(99);
        // getNextStartedActivity removes the intent it returns, so null here means this click
        // started nothing new, not that an earlier intent is still waiting.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the in-app map and a stage without valid coordinates
        ContentValues nowhere = new ContentValues();
        // Latitude and longitude of 0 for stage 3 stand for a stage without valid coordinates.
        nowhere.put("Lat", 0);
        nowhere.put("Long", 0);
        DatabaseFactory.getAppDatabase().update("StageAddress", nowhere, "StageId = ?", "3");
        activity.onClickStage(3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a stage without a stored address
        DatabaseFactory.getAppDatabase().delete("StageAddress", "StageId = ?", "1");
        activity.onClickStage(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the application context, not an activity; the intent factories above are called with
     * it.
     */
    private static android.content.Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
