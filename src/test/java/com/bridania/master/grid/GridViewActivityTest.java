/*
 * Checks the grid timetable screen. It is a pager with one page per festival day; each page holds
 * a column of stage headers, a row of hour markers and a grid of event blocks tagged with their
 * event ids. The helpers open the screen as the app does: they select a drawer item in the main
 * menu and build the activity from the intent that this started. They also wait until the fragment
 * for a day has a view, and read blocks back by their tags. The tests cover block positions,
 * clicks through to stage and artist screens, the event type filter, the my-schedule mode and the
 * now-and-next mode.
 */
package com.bridania.master.grid;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GridViewActivityTest {

    /**
     * Loads the festival through the test support helper and uses the main menu activity it
     * returns as the launcher.
     */
    private static GridViewActivity openFromMenu(int menuItem) throws Exception {
        return openFromMenu(TestSupport.loadFestival(), menuItem);
    }

    private static GridViewActivity openFromMenu(MainMenuActivity launcher, int menuItem) throws Exception {
        NavigationView menu = (NavigationView) launcher.findViewById(R.id.nav_view);
        // Selecting the item only records a started intent; building the grid activity from that
        // captured intent gives it the same extras the menu sent.
        launcher.onNavigationItemSelected(menu.getMenu().findItem(menuItem));
        return Robolectric.buildActivity(GridViewActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /**
     * The view of the day's page, once it is there.
     */
    private static View page(GridViewActivity activity, String day) throws Exception {
        // A one-element array lets the lambda hand its result out. The fragments are scanned again
        // on every poll, because the wanted fragment may not exist, or may have no view yet, on
        // earlier polls.
        View[] page = new View[1];
        TestSupport.waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Matches on the day's name; if two fragments carried the same name, the last one
                // in the fragment manager's list would win.
                if (fragment instanceof GridViewFragment && ((GridViewFragment) fragment).mDay.getName().equals(day)) {
                    page[0] = fragment.getView();
                }
            }
            // A matching fragment whose view is still null leaves the slot null, so the wait goes
            // on.
            return page[0] != null;
        });
        return page[0];
    }

    /**
     * The event ids of the page's blocks.
     */
    private static List<Long> blocks(View page) {
        List<Long> ids = new ArrayList<>();
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.relativeLayoutGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only children tagged with a Long count as event blocks; other children are skipped.
            // The result follows child order, not id order.
            if (grid.getChildAt(i).getTag() instanceof Long) {
                ids.add((Long) grid.getChildAt(i).getTag());
            }
        }
        return ids;
    }

    private static View block(View page, long eventId) {
        // findViewWithTag compares tags with equals, so the boxed Long matches the tags that
        // blocks reads.
        return page.findViewById(R.id.relativeLayoutGrid).findViewWithTag(eventId);
    }

    @Test
    public void timetableShowsStagesTimesAndEventsAndOpensStagesAndArtists() throws Exception {
        GridViewActivity activity = openFromMenu(R.id.main_menu_timetable);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.grid_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Saturday", pager.getAdapter().getPageTitle(1));

        View friday = page(activity, "Friday");
        // stages in their order down the side; 18 hours (10:00 to 4:00) across
        ViewGroup stages = (ViewGroup) friday.findViewById(R.id.sideLayout);
        assertEquals(3, stages.getChildCount());
        ViewGroup times = (ViewGroup) friday.findViewById(R.id.relativeLayoutTime);
        // Child 17 is the 18th hour marker and the last one shown; child 18 is hidden. Together
        // they pin the span at exactly 18 hours.
        assertEquals(View.VISIBLE, times.getChildAt(17).getVisibility());
        assertEquals(View.GONE, times.getChildAt(18).getVisibility());
        assertEquals(Arrays.asList(102L, 101L, 103L, 107L), blocks(friday));
        // 101 runs from 19:00 to 20:30: nine hours in, an hour and a half long
        int hour = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.grid_hour_width);
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) block(friday, 101L).getLayoutParams();
        // Left margin is the hours since the grid's start times the hour width: 19:00 − 10:00 = 9.
        // With an hour of 100 px, this expects a margin of 900 and a width of 150 − 2 = 148.
        assertEquals(9 * hour, at.leftMargin);
        assertEquals(3 * hour / 2 - 2, at.width);

        stages.getChildAt(1).performClick();
        Intent stage = shadowOf(activity).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), stage.getComponent().getClassName());
        // Clicking the second stage header opens stage id 2, so header order matches the stage ids
        // in this data.
        assertEquals(2L, stage.getLongExtra("StageId", -1));
        block(friday, 107L).performClick();
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(7L, artist.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        // A block click passes both the artist id and the specific event id to the artist screen.
        assertEquals(107L, artist.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    @Test
    public void filterMenuHidesAnEventTypeAndPassesTheFilterOn() throws Exception {
        GridViewActivity activity = openFromMenu(R.id.main_menu_timetable);
        page(activity, "Friday");

        // Talk (type 3) off: the talk and its stage leave Friday's grid
        shadowOf(activity).clickMenuItem(1003);
        // The page is looked up again on each poll, because the grid may be rebuilt with a new
        // view after the filter changes; the wait ends when three blocks remain.
        TestSupport.waitUntil(() -> blocks(page(activity, "Friday")).size() == 3);
        View friday = page(activity, "Friday");
        assertEquals(2, ((ViewGroup) friday.findViewById(R.id.sideLayout)).getChildCount());
        block(friday, 103L).performClick();
        Intent artist = shadowOf(activity).getNextStartedActivity();
        // The types still included, 1 and 2, are passed to the artist screen as a long-array
        // extra.
        assertArrayEquals(new long[] {1, 2}, artist.getLongArrayExtra("event_type_filter_ids"));
    }

    @Test
    public void myScheduleModeShowsOnlyTheScheduledEvents() throws Exception {
        TestSupport.loadFestival();
        // Toggling an unscheduled event makes 103 the only scheduled event before the screen
        // opens.
        new ScheduledEvent(103).toggleScheduledEvent();
        // Built straight from the intent factory in my-schedule mode, bypassing the main menu.
        GridViewActivity activity = Robolectric.buildActivity(GridViewActivity.class,
                GridViewActivity.createIntent(RuntimeEnvironment.getApplication(), GridViewFragment.MODE_MY_SCHEDULE)).setup().get();

        assertEquals(Arrays.asList(103L), blocks(page(activity, "Friday")));
        // nothing scheduled on Saturday
        assertNull(page(activity, "Saturday").findViewById(R.id.relativeLayoutGrid));
    }

    @Test
    public void nowAndNextShowsWhatIsOnAndTheNextEventOfEachStage() throws Exception {
        MainMenuActivity launcher = TestSupport.loadFestival();
        // the festival moved so that 101 (Friday, 19:00 to 20:30) started half an hour ago
        long shift = TimeUtils.getCurrentTime() - 1815764400L - 1800;
        // Only events with a positive start move; rows with a start of 0 keep it. The schedule
        // days are shifted too, so the events stay inside their days.
        DatabaseFactory.getAppDatabase().getDatabase().execSQL("UPDATE Events SET StartTime = StartTime + ?, EndTime = EndTime + ? WHERE StartTime > 0", new Object[] {shift, shift});
        DatabaseFactory.getAppDatabase().getDatabase().execSQL("UPDATE ScheduleDays SET StartTime = StartTime + ?, EndTime = EndTime + ?", new Object[] {shift, shift});
        GridViewActivity activity = openFromMenu(launcher, R.id.main_menu_now_next);

        // on now: 101; next: 103 on stage 2, 104 on stage 1, 109 on stage 3 (in stage order)
        assertEquals(Arrays.asList(101L, 103L), blocks(page(activity, "Friday")));
        // The two pages between them hold the four ids named above; each list follows child order
        // in its page's grid.
        assertEquals(Arrays.asList(104L, 109L), blocks(page(activity, "Saturday")));
    }
}
