/*
 * Shows the festival timetable as a ViewPager with one GridViewFragment page per day. The mode and
 * an event-type filter come from the intent extras "event_type_filter_ids" and
 * "event_filter_type", and onCreate keeps them in fields. showDays builds the day list and a new
 * pager adapter. In the filterable modes, the Filter submenu rewrites the filter fields, calls
 * showDays again to rebuild every page, and then asks for the menu to be rebuilt so its check
 * marks match. The same filter fields go to each page and to the artist screen that onClickEvent
 * opens.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.nowandnext.NowAndNextListAdapter;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;

import java.util.ArrayList;
import java.util.List;

/**
 * The timetable grid, a page a festival day: every event (when and where, narrowed by the event-type
 * filter of the intent or of the Filter menu), the user's schedule, or what is on now and next.
 * Tapping an event opens its artist.
 */
public class GridViewActivity extends BaseActivity implements GridViewFragment.Callback {
    private static final String EXTRA_MODE = "grid_mode";
    /** Filter menu items are this plus the event type id. */
    private static final int FILTER_ITEM = 1000;

    private int mode;
    private long[] eventTypeIds;
    private String eventFilterType;
    private ViewPager pager;

    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, GridViewActivity.class).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);
        // When the intent has no mode extra, the grid opens in MODE_WHEN_WHERE.
        mode = getIntent().getIntExtra(EXTRA_MODE, GridViewFragment.MODE_WHEN_WHERE);
        // Null when the intent carries no filter; EventTypeFilteringManager treats null or empty
        // ids as "show every type".
        eventTypeIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        eventFilterType = getIntent().getStringExtra("event_filter_type");
        setTitle(mode == GridViewFragment.MODE_MY_SCHEDULE ? R.string.my_schedule_title
                : mode == GridViewFragment.MODE_NOW_NEXT ? R.string.grid_title_now_next : R.string.grid_title);
        pager = (ViewPager) findViewById(R.id.grid_pager);
        showDays();
    }

    private boolean isFilterable() {
        // Only these two modes get the Filter submenu and handle its items; my schedule and
        // now-next show no filter.
        return mode == GridViewFragment.MODE_WHEN_WHERE || mode == GridViewFragment.MODE_DEFAULT;
    }

    /**
     * A page a day with events; now and next shows only the days of its events.
     */
    private void showDays() {
        final List<ScheduleDay> days = new ArrayList<>();
        // Only now-next gets a list of event ids; the null in other modes keeps a page for every
        // day with events.
        List<Long> nowNext = mode == GridViewFragment.MODE_NOW_NEXT ? new NowAndNextListAdapter().getEvents() : null;
        for (ScheduleDay day : ScheduleDay.getDaysWithEvents()) {
            // A day is kept only if at least one now-next event id is among the events between the
            // day's start and end.
            if (nowNext == null || hasAny(ModelQueries.getEventsByTime(DatabaseFactory.getAppDatabase(), day.getStart(), day.getEnd()), nowNext)) {
                days.add(day);
            }
        }
        // A new adapter replaces the old one, so after a filter change every page is recreated
        // with the current eventTypeIds.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return GridViewFragment.newInstance(mode, days.get(position), eventTypeIds, eventFilterType);
            }

            @Override
            public int getCount() {
                return days.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return days.get(position).getName();
            }
        });
    }

    /**
     * Returns true at the first wanted id found in ids; an empty wanted list gives false, so a
     * now-next list with no events leaves no pages.
     */
    private static boolean hasAny(List<Long> ids, List<Long> wanted) {
        for (long id : wanted) {
            if (ids.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When and where offers a Filter menu: one checkable item an event type, checked when shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFilterable()) {
            EventTypeFilteringManager filter = new EventTypeFilteringManager(eventTypeIds, eventFilterType);
            Database db = DatabaseFactory.getAppDatabase();
            SubMenu types = menu.addSubMenu(R.string.grid_filter);
            for (long typeId : allEventTypes()) {
                // The item id encodes the type, e.g. type 7 gets 1007; the check shows whether the
                // current filter includes that type.
                types.add(Menu.NONE, FILTER_ITEM + (int) typeId, Menu.NONE, ModelQueries.getEventTypeName(db, typeId))
                        .setCheckable(true).setChecked(filter.isEventTypeIncluded(typeId));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    private static List<Long> allEventTypes() {
        return DatabaseFactory.getAppDatabase().queryForLongs("SELECT EventTypeId FROM EventTypes ORDER BY SortOrder");
    }

    /**
     * A Filter item shows or hides its event type; the pages are made again with the new filter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reverses the menu encoding, e.g. 1007 gives type 7; ids that are not a known type fall
        // through to the base class below.
        long typeId = item.getItemId() - FILTER_ITEM;
        List<Long> all = allEventTypes();
        if (!isFilterable() || !all.contains(typeId)) {
            return super.onOptionsItemSelected(item);
        }
        EventTypeFilteringManager filter = new EventTypeFilteringManager(eventTypeIds, eventFilterType);
        List<Long> shown = new ArrayList<>();
        for (long id : all) {
            // Flips only the tapped type and keeps the rest, e.g. filter include {2} over types
            // [1,2,3], tapping 3: 1 stays out, 2 stays in, 3 comes in, so shown is [2,3].
            if (filter.isEventTypeIncluded(id) != (id == typeId)) {
                shown.add(id);
            }
        }
        eventTypeIds = null;
        // When every type is shown, eventTypeIds stays null, meaning no filter; otherwise it lists
        // the types to show, in SortOrder.
        if (shown.size() < all.size()) {
            eventTypeIds = new long[shown.size()];
            for (int i = 0; i < shown.size(); i++) {
                eventTypeIds[i] = shown.get(i);
            }
        }
        // Null reads as "include" in EventTypeFilteringManager, which matches the new list holding
        // the types to show.
        eventFilterType = null;
        showDays();
        // Rebuilds the options menu so the check marks follow the new filter.
        supportInvalidateOptionsMenu();
        return true;
    }

    @Override
    public void onClickEvent(long eventId, long artistId) {
        // Hands the current filter on to the artist screen.
        startActivity(ArtistDetailActivity.createEventIntent(this, artistId, eventId, eventTypeIds, eventFilterType));
    }
}
