/*
 * Robolectric tests of the sharing variant of My Schedule, switched on for every test by the
 * GP_SCHEDULE_SHARE preference set in the before-hook. Rows are read by rendering each list item
 * and reading its friends line, so a single string captures both the event order and who else is
 * going. Two flows are covered: a Facebook sync that brings in friends' shared schedules, and a
 * type-filtered screen filled by an account sync. A last test checks FacebookFriend's text form.
 * The after-hook clears the Facebook token between tests.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.model.Event;
import com.bridania.master.userdb.ScheduledEvent;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleSharingFragmentTest {

    @Before
    public void shareSchedules() {
        TestSupport.setGlobalPreference("GP_SCHEDULE_SHARE", true);
    }

    @After
    public void logOutOfFacebook() {
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    private static MyScheduleSharingFragment fragment(MyScheduleActivity activity) {
        return (MyScheduleSharingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Each row as "event id: friends going", 0 for a separator.
     */
    private static String rows(MyScheduleActivity activity) {
        // Reads through the ListView's own adapter, the same one whose positions performItemClick
        // uses.
        ListView list = fragment(activity).getListView();
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The separator is chosen by index here, so even a first row written as 0 gets no
            // leading ", ".
            rows.append(i == 0 ? "" : ", ");
            if (item == null) {
                rows.append(0);
            } else {
                // Passing a null convertView inflates a fresh row view on each call, so the
                // friends line reflects that row alone.
                TextView friends = (TextView) adapter.getView(i, null, list).findViewById(R.id.my_schedule_sharing_friends);
                // A hidden friends line adds nothing, giving "102"; a visible one gives "102: "
                // followed by the line's text.
                rows.append(((Event) item).getId()).append(friends.getVisibility() == View.VISIBLE ? ": " + friends.getText() : "");
            }
        }
        return rows.toString();
    }

    private static AlertDialog waitForDialog(String title) throws Exception {
        TestSupport.waitUntil(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void facebookSyncBringsTheFriendsSharedSchedules() throws Exception {
        TestSupport.setGlobalPreference("GP_SYNC_MODE", "FACEBOOK");
        MainMenuActivity launcher = TestSupport.loadFestival();
        // Both events are scheduled before the screen opens, so the first list is "0, 0, 102, 0,
        // 103".
        new ScheduledEvent(102).toggleScheduledEvent();
        new ScheduledEvent(103).toggleScheduledEvent();
        NavigationView menu = (NavigationView) launcher.findViewById(R.id.nav_view);
        launcher.onNavigationItemSelected(menu.getMenu().findItem(R.id.main_menu_my_schedule));
        MyScheduleActivity activity = Robolectric.buildActivity(MyScheduleActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> "0, 0, 102, 0, 103".equals(rows(activity)));

        // The sharing layout has its own sync button in place of the menu item.
        activity.findViewById(R.id.schedule_sharing_sync_btn).performClick();
        // The negative button chooses the Facebook login, which is then completed by running
        // LoginActivity and feeding its result back.
        waitForDialog("Bridania Fest").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs pending main-thread work so that the login activity gets started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login;
        do {
            login = shadowOf(activity).getNextStartedActivityForResult();
        } while (!LoginActivity.class.getName().equals(login.intent.getComponent().getClassName()));
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        shadowOf(activity).receiveResult(login.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // the server's 105 and 107 join the schedule; each event names the friends who share it
        TestSupport.waitUntil(() -> rows(activity).equals("0, 0, 107: Also going: Sam Quay, 0, 102: Also going: Ada Lighthouse, "
                + "0, 103: Also going: Ada Lighthouse, Sam Quay, 0, 0, 105"));
    }

    @Test
    public void typeFilterNarrowsTheListAndTheAccountSyncFillsIt() throws Exception {
        TestSupport.loadFestival();
        new ScheduledEvent(102).toggleScheduledEvent();
        // Only events of type 2 are to be shown ("include"), and the intent is built directly
        // rather than through the launcher.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyScheduleActivity.class)
                .putExtra("event_type_filter_ids", new long[] {2}).putExtra("event_filter_type", "include");
        MyScheduleActivity activity = Robolectric.buildActivity(MyScheduleActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> fragment(activity).getListAdapter() != null);
        // With the only scheduled event filtered out, the empty view shows.
        assertEquals(View.VISIBLE, fragment(activity).getListView().getEmptyView().getVisibility());

        // 102 on the schedule is a concert, left out; the account "planner" brings the DJ set 103
        activity.findViewById(R.id.schedule_sharing_sync_btn).performClick();
        // The positive button picks the account login.
        waitForDialog("Bridania Fest").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog loginDialog = waitForDialog("Log in to sync");
        ((EditText) loginDialog.findViewById(R.id.username_box)).setText("planner");
        ((EditText) loginDialog.findViewById(R.id.password_box)).setText("lighthouse");
        loginDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog("Synced");
        // After the sync only 103 passes the filter.
        TestSupport.waitUntil(() -> "0, 0, 103".equals(rows(activity)));

        ListView list = fragment(activity).getListView();
        // Position 2 is event 103; its artist is 3, and the type filter travels on to the artist
        // screen.
        shadowOf(list).performItemClick(2);
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(3L, artist.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertArrayEquals(new long[] {2}, artist.getLongArrayExtra("event_type_filter_ids"));
    }

    @Test
    public void friendWithoutSharedSchedulesDescribesItself() {
        // A friend with no schedules set still lists its name, its id and a null cover, and ends
        // with an empty Schedules section.
        FacebookFriend friend = new FacebookFriend();
        friend.id = "7";
        friend.name = "Ada";
        assertEquals("name:Ada\nid:7\ncover:null\nSchedules:\n", friend.toString());
    }
}
