/*
 * Robolectric tests that drive the My Schedule screen and check how scheduled events are listed,
 * which banner heads the list, and how each sync flow changes the schedule. Each test loads the
 * festival data through TestSupport and marks events with ScheduledEvent toggles. It sets global
 * preferences such as the sync mode before the screen is opened, then waits on asynchronous work
 * with TestSupport.waitUntil before asserting. A sync walks through a sequence of dialogs: a
 * prompt, a login dialog, then a "Synced" or "Sync failed" result. Each dialog is found by its
 * title on the latest AlertDialog shadow. The after-hook clears any Facebook access token so that
 * a login made in one test does not carry over to the next.
 */
package com.bridania.master.lineup.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.model.Event;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.database.DatabaseFactory;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleActivityTest {

    /**
     * Guarded by isInitialized, so tests that never start the Facebook SDK skip clearing the
     * token.
     */
    @After
    public void logOutOfFacebook() {
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /**
     * The launcher's menu opens My Schedule; waits until the schedule is listed.
     */
    private static MyScheduleActivity open() throws Exception {
        // loadFestival hands back the launcher activity whose navigation menu is used below.
        MainMenuActivity launcher = TestSupport.loadFestival();
        NavigationView menu = (NavigationView) launcher.findViewById(R.id.nav_view);
        // Selecting the menu item only records the started intent on the launcher's shadow; the
        // next statement builds the screen from that intent, so it gets exactly the extras the
        // launcher sent.
        launcher.onNavigationItemSelected(menu.getMenu().findItem(R.id.main_menu_my_schedule));
        MyScheduleActivity activity = Robolectric.buildActivity(MyScheduleActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The list adapter is set only after the schedule is loaded in the background, so a
        // non-null adapter means the rows can be read.
        TestSupport.waitUntil(() -> fragment(activity).getListAdapter() != null);
        return activity;
    }

    /**
     * The schedule fragment lives in content_frame; callers cast it without a check, so a
     * different fragment there fails with a ClassCastException.
     */
    private static MyScheduleFragment fragment(MyScheduleActivity activity) {
        return (MyScheduleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The event ids of the list's rows, 0 for a separator.
     */
    private static String rows(MyScheduleFragment fragment) {
        // Joins the adapter rows with commas and writes null items as 0, giving strings such as
        // "0,0,107,0,101,0,0,105" that compare a whole list in one assertion.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            Object item = fragment.getListAdapter().getItem(i);
            // The length check keeps a comma off the front; because a separator is written as "0",
            // the string stays non-empty after the first row either way.
            rows.append(rows.length() == 0 ? "" : ",").append(item == null ? 0 : ((Event) item).getId());
        }
        return rows.toString();
    }

    private static AlertDialog waitForDialog(String title) throws Exception {
        // Polls because result dialogs appear after background work; until a newer dialog shows,
        // the previous one stays the latest, so the title is what tells them apart.
        TestSupport.waitUntil(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void logIn(String username, String password) throws Exception {
        // The login dialog follows the prompt, so this waits for its title before filling the two
        // boxes and pressing the positive button.
        AlertDialog login = waitForDialog("Log in to sync");
        ((EditText) login.findViewById(R.id.username_box)).setText(username);
        ((EditText) login.findViewById(R.id.password_box)).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * A fixed Saturday noon in the America/Chicago zone; getPositionOnDate maps it to an index
     * into mScheduleDayArrayIndex, not to a list row.
     */
    private static Calendar saturday() {
        Calendar saturday = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        saturday.set(2027, Calendar.JULY, 17, 12, 0);
        return saturday;
    }

    /**
     * Each id is toggled once, which puts an event that was not yet scheduled onto the schedule.
     */
    private static void scheduleEvents(long... ids) {
        for (long id : ids) {
            new ScheduledEvent(id).toggleScheduledEvent();
        }
    }

    @Test
    public void scheduleListsTheEventsByDayAndTimeAndOpensTheArtist() throws Exception {
        // Loads the data before scheduling so the events exist; open() loads it again before
        // showing the screen.
        TestSupport.loadFestival();
        scheduleEvents(105, 101, 107);
        MyScheduleActivity activity = open();
        MyScheduleFragment fragment = fragment(activity);

        // Friday: 107 at 13:00, 101 at 19:00; Saturday: 105
        assertEquals("0,0,107,0,101,0,0,105", rows(fragment));
        // the sync banner heads the list; the day headers are the rows to scroll to
        ListView list = fragment.getListView();
        // The sync banner counts as a ListView header, so ListView positions are one ahead of
        // adapter indexes.
        assertEquals(1, list.getHeaderViewsCount());
        // Day separators sit at adapter indexes 0 and 5 in "0,0,107,0,101,0,0,105", one at the
        // start of each day.
        assertEquals(Arrays.asList(0, 5), fragment.mScheduleDayArrayIndex);
        // The Saturday lookup gives day 1, the second entry of the list above.
        assertEquals(1, fragment.getPositionOnDate(saturday()));

        // Header count 1 plus 4 gives ListView position 5, which is adapter row 4, event 101; the
        // artist screen gets artist 1 and is told to show event 101.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 4);
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(1L, artist.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(101L, artist.getLongExtra("SHOW_SPECIFIC_EVENT", -1));

        // the grid menu shows the schedule as a timetable
        shadowOf(activity).clickMenuItem(R.id.menu_gridview);
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), grid.getComponent().getClassName());
        // The grid is opened with mode value 10 for this screen.
        assertEquals(10, grid.getIntExtra("grid_mode", -1));
    }

    @Test
    public void emptySponsorAndLoginRequiredStatesFollowThePreferences() throws Exception {
        // Nothing is scheduled here, so the empty view shows and carries its own sync banner.
        MyScheduleActivity activity = open();
        MyScheduleFragment fragment = fragment(activity);
        View empty = fragment.getListView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.my_schedule_empty_sync_banner).getVisibility());
        // The empty view's lineup button leads to the grid screen.
        empty.findViewById(R.id.lineup_button).performClick();
        assertEquals(GridViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // without a sync, the sponsors' banner heads the list
        TestSupport.setGlobalPreference("GP_SYNC_MODE", "NONE");
        // One event is scheduled so that the list, and not the empty view, is shown with the
        // sponsor banner as its one header.
        scheduleEvents(101);
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sponsor_banner).getVisibility());
        assertEquals(1, fragment(activity).getListView().getHeaderViewsCount());

        // a schedule that needs a login shows the login page until the user has synced
        TestSupport.setGlobalPreference("GP_SYNC_MODE", "DO_STUFF");
        TestSupport.setGlobalPreference("GP_SCHEDULE_REQUIRES_LOGIN", true);
        MyScheduleActivity loginRequired = open();
        // Child 1 of the flipper is the login page shown while the schedule is still locked.
        assertEquals(1, ((ViewFlipper) loginRequired.findViewById(R.id.login_required_flipper)).getDisplayedChild());
        shadowOf(loginRequired).clickMenuItem(R.id.menu_sync);
        // The positive button on the prompt picks the account login, the negative button picks
        // Facebook.
        waitForDialog("Bridania Fest").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        logIn("fan", "harbour");
        waitForDialog("Synced");
        // The fragment's root view is the same flipper; it returns to child 0, the list, once the
        // sync has succeeded.
        TestSupport.waitUntil(() -> ((ViewFlipper) fragment(loginRequired).getView()).getDisplayedChild() == 0);
    }

    @Test
    public void accountSyncPutsTheServerEventsOnTheSchedule() throws Exception {
        TestSupport.loadFestival();
        scheduleEvents(105);
        MyScheduleActivity activity = open();
        // The banner on the empty view starts the same sync as the menu item.
        activity.findViewById(R.id.empty_sponsor_banner).performClick();
        waitForDialog("Bridania Fest").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        logIn("fan", "harbour");
        AlertDialog synced = waitForDialog("Synced");

        // The server adds 102 and 104 to the 105 already scheduled, and the list is rebuilt around
        // three events.
        TestSupport.waitUntil(() -> "0,0,102,0,0,105,0,104".equals(rows(fragment(activity))));
        // Saturday, now the second day, is still the one to scroll to on Saturday
        assertEquals(Arrays.asList(0, 3), fragment(activity).mScheduleDayArrayIndex);
        // The day separators are now at 0 and 3, and Saturday still maps to day 1.
        assertEquals(1, fragment(activity).getPositionOnDate(saturday()));
        // A successful sync stores the username, and the next sync reuses it.
        assertEquals("fan", PreferencesFactory.getActiveAppPreferences().getScheduleSyncUsername());
        // once answered, the prompt is skipped and the stored account syncs at once
        shadowOf(activity).clickMenuItem(R.id.menu_sync);
        // Compares against the earlier dialog so that it waits for a new "Synced" dialog rather
        // than matching the old one again.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != synced && waitForDialog("Synced") != null);
    }

    @Test
    public void syncErrorsNoNetworkWrongPasswordAndBadRequest() throws Exception {
        MyScheduleActivity activity = open();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the sync refuse at once; the message is read right after the
        // click, so this check runs without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_sync);
        assertEquals("You must have an internet connection to Sync your schedule.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Restores the original network info so that the next sync can reach the stub server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(activity).clickMenuItem(R.id.menu_sync);
        waitForDialog("Bridania Fest").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        logIn("fan", "wrong");
        AlertDialog failed = waitForDialog("Sync failed");
        assertEquals("Wrong username or password.", shadowOf(failed).getMessage().toString());
        // The positive button on the failure dialog is Try again, which brings the login dialog
        // back for the logIn call below.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Try again asks for the login once more; a login without a username is a bad request
        logIn("", "");
        failed = waitForDialog("Sync failed");
        assertTrue(shadowOf(failed).getMessage().toString().startsWith("The schedule service did not understand"));
        // After only failed attempts no username is stored and nothing is scheduled.
        assertEquals("", PreferencesFactory.getActiveAppPreferences().getScheduleSyncUsername());
        assertTrue(ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase()).isEmpty());
    }

    @Test
    public void facebookSyncLogsInAndPutsTheServerEventsOnTheSchedule() throws Exception {
        TestSupport.setGlobalPreference("GP_SYNC_MODE", "FACEBOOK");
        MyScheduleActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_sync);
        // The negative button on the prompt chooses the Facebook login.
        waitForDialog("Bridania Fest").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Runs pending main-thread work so that the login activity gets started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login;
        // Other activities may have been started for a result first; the loop skips them until the
        // Facebook LoginActivity intent is reached.
        do {
            login = shadowOf(activity).getNextStartedActivityForResult();
        } while (!LoginActivity.class.getName().equals(login.intent.getComponent().getClassName()));
        // The LoginActivity is run for real, and its result code and intent are fed back to the
        // schedule screen to finish the login.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        shadowOf(activity).receiveResult(login.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // The test login yields user id 10001.
        assertEquals("10001", AccessToken.getCurrentAccessToken().getUserId());
        TestSupport.waitUntil(() -> "0,0,107,0,0,105".equals(rows(fragment(activity))));
    }

    @Test
    public void twoWaySyncSendsTheChangesAndTakesTheServerSchedule() throws Exception {
        // NOVA selects the two-way sync, which both sends local changes and takes the server
        // schedule.
        TestSupport.setGlobalPreference("GP_SYNC_MODE", "NOVA");
        TestSupport.loadFestival();
        scheduleEvents(101);
        MyScheduleActivity activity = open();
        activity.findViewById(R.id.empty_sponsor_banner).performClick();
        logIn("planner", "wrong");
        // A wrong password first: the Try again button leads back to the login dialog for the
        // second attempt.
        waitForDialog("Sync failed").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        logIn("planner", "lighthouse");
        waitForDialog("Synced");

        // the server had 103, the schedule added 101; the banner is gone
        TestSupport.waitUntil(() -> "0,0,101,0,103".equals(rows(fragment(activity))));
        // After a two-way login the list has no header at all.
        assertEquals(0, fragment(activity).getListView().getHeaderViewsCount());
        assertTrue(PreferencesFactory.getActiveAppPreferences().isNovaSyncLoggedIn());

        // a removal is sent the next time the screen is shown
        new ScheduledEvent(101).remove();
        // A fresh screen without extras starts the two-way sync when it is created, sending the
        // removal of 101.
        Robolectric.buildActivity(MyScheduleActivity.class).setup();
        // The synced ids preference becomes "103" once the server has taken the removal.
        TestSupport.waitUntil(() -> "103".equals(PreferencesFactory.getActiveAppPreferences().getSyncedEventIds()));
    }

    @Test
    public void twoWaySyncKeepsTheScheduleWhenTheAnswerHasNoEvents() throws Exception {
        TestSupport.loadFestival();
        scheduleEvents(101);
        PreferencesFactory.getActiveAppPreferences().setNovaSyncUsername("planner");
        PreferencesFactory.getActiveAppPreferences().setNovaSyncPassword("lighthouse");
        // a server that answers 200 with JSON that is no sync answer
        PreferencesFactory.getGlobalPreferences().putScheduleSyncUrl(TestSupport.useStubServer() + "packages/1");
        // A one-element array lets the callback lambda store the result; -1 marks "not called
        // yet", since the callback runs asynchronously.
        int[] status = {-1};
        ScheduleUtils.syncNovaSchedule(result -> status[0] = result);
        TestSupport.waitUntil(() -> status[0] != -1);

        assertEquals(ScheduleUtils.SYNC_FAILED, status[0]);
        // A failed answer leaves the local schedule untouched.
        assertTrue(new ScheduledEvent(101).isScheduled());
    }

    @Test
    public void twoWaySyncShowsNoResultOnAScreenThatWasLeft() throws Exception {
        TestSupport.loadFestival();
        PreferencesFactory.getActiveAppPreferences().setNovaSyncUsername("planner");
        PreferencesFactory.getActiveAppPreferences().setNovaSyncPassword("lighthouse");
        ActivityController<MyScheduleActivity> controller = Robolectric.buildActivity(MyScheduleActivity.class).setup();
        // Starts the sync with a loading dialog on a screen that is then finished and destroyed
        // while the request is still running.
        ScheduleUtils.syncNovaScheduleWithLoadingDialog(controller.get(), result -> { });
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.get().finish();
        controller.pause().stop().destroy();
        // mIsNovaSyncing drops back to false once the request has finished, whatever its outcome.
        TestSupport.waitUntil(() -> !ScheduleUtils.mIsNovaSyncing);

        // No result dialog was shown after the screen was gone, so the progress dialog is still
        // the latest one.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
