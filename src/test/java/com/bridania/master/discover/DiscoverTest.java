/*
 * Drives the Discover screen opened from the launcher menu: it switches the pager to a category
 * tab, waits for that tab's grid to finish loading, lays the grid out at a fixed size so view
 * holders exist, and reads titles, span counts and click intents off the tiles. Position 0 of
 * every grid shown here is a header tile and items start at position 1, so three featured artists
 * give an item count of 4. The last test calls the Event, Artist, POI and News loaders directly to
 * check which ids each Discover category picks and in what order.
 */
package com.bridania.master.discover;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.social.news.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Loads the festival, picks the Discover entry in the launcher's navigation menu, and builds
     * the activity from the intent the launcher started.
     */
    private static DiscoverMultiActivityV3 openDiscover() throws Exception {
        MainMenuActivity launcher = TestSupport.loadFestival();
        NavigationView menu = (NavigationView) launcher.findViewById(R.id.nav_view);
        launcher.onNavigationItemSelected(menu.getMenu().findItem(R.id.main_menu_discover));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(DiscoverMultiActivityV3.class, intent).setup().get();
    }

    /**
     * Shows the tab of the category code and waits until its grid is loaded.
     */
    private static RecyclerView showCategory(DiscoverMultiActivityV3 activity, String code) throws Exception {
        // The tab index is the position of the code in the category codes array; passing false to
        // setCurrentItem skips the scroll animation.
        List<String> codes = Arrays.asList(activity.getResources().getStringArray(R.array.discover_category_codes));
        ((ViewPager) activity.findViewById(R.id.discover_pager)).setCurrentItem(codes.indexOf(code), false);
        final RecyclerView[] grid = new RecyclerView[1];
        // Polls the fragments for one whose arguments carry the code and whose spinner is GONE,
        // i.e. whose load has finished; until the tab exists or loads, the check answers false and
        // polling continues.
        TestSupport.waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (code.equals(fragment.getArguments().getString(BaseDiscoverFragment.KEY_CATEGORY_CODE))
                        && fragment.getView().findViewById(R.id.progress_spinner).getVisibility() == View.GONE) {
                    grid[0] = (RecyclerView) fragment.getView().findViewById(R.id.discover_grid);
                    return true;
                }
            }
            return false;
        });
        // Measures and lays out at 480 by 4000 pixels so the RecyclerView binds view holders;
        // without a layout, findViewHolderForAdapterPosition has no holder to return.
        grid[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid[0].layout(0, 0, 480, 4000);
        return grid[0];
    }

    private static View tile(RecyclerView grid, int position) {
        // Only positions that have been laid out have a holder, so the position has to fit inside
        // the 4000-pixel layout.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) tile(grid, position).findViewById(R.id.discover_item_title)).getText().toString();
    }

    private static int spans(RecyclerView grid) {
        return ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
    }

    /**
     * Keeps ids in list order, so comparisons check the order as well as the members.
     */
    private static List<Long> ids(List<? extends Model> models) {
        List<Long> ids = new ArrayList<>();
        for (Model model : models) {
            ids.add(model.getId());
        }
        return ids;
    }

    @Test
    public void launcherMenuOpensDiscoverWhoseTilesOpenTheirScreens() throws Exception {
        DiscoverMultiActivityV3 activity = openDiscover();

        // the first tab: the three featured artists in their order, under the header, one column
        RecyclerView artists = showCategory(activity, "FEATURED_ARTISTS");
        assertEquals(4, artists.getAdapter().getItemCount());
        assertTrue(tile(artists, 0).findViewById(R.id.discover_header_sponsor) != null);
        assertEquals("The Tidewaters", title(artists, 1));
        assertEquals("Selka", title(artists, 3));
        // The featured artists use one column, against two for the lineup.
        assertEquals(1, spans(artists));
        tile(artists, 2).performClick();
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        // The tile at position 2 opens artist id 2, the second featured artist after the header.
        assertEquals(2L, artist.getLongExtra("OPEN_ARTIST_BY_ID", -1));

        // the lineup: eight artists in two columns
        RecyclerView lineup = showCategory(activity, "LINEUP");
        assertEquals(9, lineup.getAdapter().getItemCount());
        assertEquals(2, spans(lineup));
        assertEquals("Brass Harbour", title(lineup, 1));

        RecyclerView events = showCategory(activity, "FEATURED_EVENTS");
        tile(events, 2).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        // An event tile opens the artist screen with both the artist id and the event id to show.
        assertEquals(6L, event.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(106L, event.getLongExtra("SHOW_SPECIFIC_EVENT", -1));

        RecyclerView vendors = showCategory(activity, "FEATURED_POIS");
        assertEquals("Salt & Smoke", title(vendors, 1));
        tile(vendors, 2).performClick();
        Intent poi = shadowOf(activity).getNextStartedActivity();
        // The POI detail screen is named by its class string rather than an imported class.
        assertEquals("com.bridania.master.retail.poi.POIDetailActivity", poi.getComponent().getClassName());
        assertEquals(3L, poi.getLongExtra("poi_id", -1));

        RecyclerView news = showCategory(activity, "FEATURED_NEWS");
        assertEquals("Timetable is out", title(news, 1));
        tile(news, 1).performClick();
        Intent newsItem = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), newsItem.getComponent().getClassName());
        assertEquals(1L, newsItem.getLongExtra(NewsDetailActivity.EXTRA_NEWS_ID, -1));
    }

    @Test
    public void playTapMarksTheArtistPlayingUntilTappedAgainOrAnotherPlays() throws Exception {
        DiscoverMultiActivityV3 activity = openDiscover();
        RecyclerView artists = showCategory(activity, "FEATURED_ARTISTS");
        // Mira Solenne has no SoundCloud page
        assertEquals(View.GONE, tile(artists, 2).findViewById(R.id.discover_item_play).getVisibility());

        TextView tidewaters = (TextView) tile(artists, 1).findViewById(R.id.discover_item_play);
        assertEquals("Play", tidewaters.getText().toString());
        tidewaters.performClick();
        // The play state changes asynchronously, so the text is polled; playText lays the grid out
        // again on each poll so the rebound holder shows the new label.
        TestSupport.waitUntil(() -> playText(artists, 1).equals("Stop"));
        assertTrue(tile(artists, 1).findViewById(R.id.discover_item_play).isSelected());

        ((TextView) tile(artists, 3).findViewById(R.id.discover_item_play)).performClick();
        // Starting another artist stops the first, whose button goes back to Play.
        TestSupport.waitUntil(() -> playText(artists, 3).equals("Stop"));
        assertEquals("Play", playText(artists, 1));

        tile(artists, 3).findViewById(R.id.discover_item_play).performClick();
        // Tapping the playing artist again stops it and clears its selected state.
        TestSupport.waitUntil(() -> playText(artists, 3).equals("Play"));
        assertFalse(tile(artists, 3).findViewById(R.id.discover_item_play).isSelected());
    }

    private static String playText(RecyclerView grid, int position) {
        // Laying the grid out again binds any pending adapter changes into the holders before the
        // label is read.
        grid.layout(0, 0, 480, 4000);
        return ((TextView) tile(grid, position).findViewById(R.id.discover_item_play)).getText().toString();
    }

    @Test
    public void categoryWithNoItemsShowsOnlyTheHeader() throws Exception {
        TestSupport.loadFestival();
        // Clearing the featured flag on every news row leaves the featured news category empty;
        // the activity is then opened directly, not through the menu.
        DatabaseFactory.getAppDatabase().getDatabase().execSQL("UPDATE News SET IsFeatured = 0");
        DiscoverMultiActivityV3 activity = Robolectric.setupActivity(DiscoverMultiActivityV3.class);

        RecyclerView news = showCategory(activity, "FEATURED_NEWS");
        // Only the header remains, shown in one column.
        assertEquals(1, news.getAdapter().getItemCount());
        assertEquals(1, spans(news));
    }

    @Test
    public void discoverQueriesPickAndOrderTheirCategory() throws Exception {
        TestSupport.loadFestival();

        assertEquals(Arrays.asList(101L, 106L, 103L), ids(Event.LOADER.loadDiscoverMostScheduled("3", true)));
        // With the flag false the limit of 3 is not applied, and all ten events come back.
        assertEquals(10, Event.LOADER.loadDiscoverMostScheduled("3", false).size());
        assertEquals(Arrays.asList(101L, 106L), ids(Event.LOADER.loadDiscoverFeaturedEvents()));
        assertEquals(Arrays.asList(1L, 2L, 6L), ids(Artist.LOADER.loadDiscoverFeaturedArtists("10", true, false)));
        // With the last flag true the pick varies between runs, so only the count and membership
        // are checked.
        List<Long> randomPick = ids(Artist.LOADER.loadDiscoverFeaturedArtists("2", true, true));
        assertEquals(2, randomPick.size());
        assertTrue(Arrays.asList(1L, 2L, 6L).containsAll(randomPick));
        assertEquals(Arrays.asList(1L, 6L, 3L), ids(Artist.LOADER.loadDiscoverMostLiked("3", true)));
        // POIs of the map pin category: food and bars, not first aid
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(POI.LOADER.loadDiscoverPOICategories("10", true, 1)));
        assertEquals(Arrays.asList(4L), ids(POI.LOADER.loadDiscoverPOICategories("10", true, 2)));
        // only reviewable vendors, the best rated first
        assertEquals(Arrays.asList(1L, 3L, 2L), ids(POI.LOADER.loadDiscoverHighestRatedVendors("10", true)));
        // With the flag false the limit of 1 is not applied, and both featured vendors come back.
        assertEquals(Arrays.asList(1L, 3L), ids(POI.LOADER.loadDiscoverFeaturedVendors("1", false)));
        assertEquals(Arrays.asList(1L), ids(News.LOADER.loadDiscoverFeaturedNews()));
    }
}
