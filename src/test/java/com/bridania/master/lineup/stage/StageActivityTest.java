/*
 * Robolectric tests of the stage screens. They follow the launcher's menu to the stage list and
 * from a chosen stage to its profile, then check the profile's address line, its two tabs and its
 * schedule rows. An event row on a stage opens the artist screen at that event. The tests also
 * check that the in-app map starts nothing for coordinates (0, 0), and that sharing sends text
 * with a short link but stops when the shortener answers with no JSON.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Stage;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.preferences.PreferencesFactory;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StageActivityTest {

    /**
     * The stage id travels in EXTRA_STAGE_ID; the profile's schedule is filled in the background,
     * so this waits until it has children.
     */
    private static StageActivity openStage(long stageId) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StageActivity.class);
        intent.putExtra(StageActivity.EXTRA_STAGE_ID, stageId);
        final StageActivity activity = Robolectric.buildActivity(StageActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> fragment(activity).getScheduleLayout().getChildCount() > 0);
        return activity;
    }

    private static ProfileFragment fragment(StageActivity activity) {
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void launcherMenuReachesTheStages() throws Exception {
        MainMenuActivity launcher = TestSupport.loadFestival();
        NavigationView menu = (NavigationView) launcher.findViewById(R.id.nav_view);
        launcher.onNavigationItemSelected(menu.getMenu().findItem(R.id.main_menu_stages));
        Intent listIntent = shadowOf(launcher).getNextStartedActivity();

        StageListActivity list = Robolectric.buildActivity(StageListActivity.class, listIntent).setup().get();
        ListView stages = (ListView) list.findViewById(R.id.stage_list);
        // The fixture has three stages, and the row at position 1 opens stage 2.
        assertEquals(3, stages.getAdapter().getCount());
        shadowOf(stages).performItemClick(1);
        Intent stageIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(2L, stageIntent.getLongExtra(StageActivity.EXTRA_STAGE_ID, -1));
    }

    @Test
    public void stageShowsAddressAboutAndScheduleAndOpensTheArtist() throws Exception {
        TestSupport.loadFestival();
        StageActivity activity = openStage(1);
        ProfileFragment fragment = fragment(activity);

        assertEquals("1 Harbour Quay", ((TextView) activity.findViewById(R.id.prof_hdr_details)).getText().toString());
        // The profile's tab bar holds two tabs for a stage.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.profile_tab_bar)).getChildCount());
        ViewGroup schedule = fragment.getScheduleLayout();
        View eventRow = null;
        // Only event rows carry a Long tag, so the loop skips the other children and stops at the
        // first event row.
        for (int i = 0; i < schedule.getChildCount() && eventRow == null; i++) {
            if (schedule.getChildAt(i).getTag() instanceof Long) {
                eventRow = schedule.getChildAt(i);
            }
        }
        assertNotNull(eventRow);
        eventRow.performClick();
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        // The first event row on stage 1 is event 102, by artist 2.
        assertEquals(102L, artist.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
        assertEquals(2L, artist.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    @Test
    public void inAppMapStartsNothingWithoutValidCoordinates() throws Exception {
        TestSupport.loadFestival();
        StageActivity activity = openStage(3);
        // With coordinates (0, 0) and an empty address the map starts no activity.
        activity.displayMap("Garden Stage", "", new Stage.Coordinates(0, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheTextWithAShortLinkOrStopsOnError() throws Exception {
        TestSupport.loadFestival();
        StageActivity activity = openStage(1);

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Sharing first fetches a short link in the background, so this waits for the chooser to
        // be started.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent under EXTRA_INTENT, and the shared text sits in that
        // inner intent.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Check out Harbour Stage at Bridania Fest"));
        assertTrue(text, text.contains("/s/"));

        // a shortener that answers no JSON: the error path dismisses the dialog and shares nothing
        PreferencesFactory.getGlobalPreferences().putShortenerUrl(TestSupport.useStubServer() + "no-shortener?url=");
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The share shows a dialog while the link is fetched; on the error path it is dismissed
        // and no chooser follows.
        TestSupport.waitUntil(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
