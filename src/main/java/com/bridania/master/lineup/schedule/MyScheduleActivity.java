package com.bridania.master.lineup.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.grid.GridViewFragment;
import com.bridania.master.lineup.schedule.v2.MyScheduleSharingFragment;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * My Schedule: the user's events (with the friends' shared schedules when schedule sharing is on,
 * narrowed by the event-type filter of the intent). Sync in the menu syncs by account or Facebook;
 * with the two-way sync logged in, the schedule syncs each time the screen is shown.
 */
public class MyScheduleActivity extends BaseActivity implements ScheduleCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_schedule_title);
        if (savedInstanceState == null) {
            Fragment fragment;
            if (PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()) {
                fragment = MyScheduleSharingFragment.newInstance();
                fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            } else {
                fragment = MyScheduleFragment.newInstance();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    private MyScheduleFragment scheduleFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof MyScheduleFragment ? (MyScheduleFragment) fragment : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scheduleFragment() != null && PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA
                && PreferencesFactory.getActiveAppPreferences().isNovaSyncLoggedIn()) {
            scheduleFragment().syncNovaScheduleWithoutLoadingDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        GlobalPreferences.SyncMode mode = PreferencesFactory.getGlobalPreferences().getSyncMode();
        // the schedule with friends has a Sync button of its own
        if ((mode == GlobalPreferences.SyncMode.FACEBOOK || mode == GlobalPreferences.SyncMode.DO_STUFF)
                && !PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()) {
            getMenuInflater().inflate(R.menu.my_schedule_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_sync && scheduleFragment() != null) {
            scheduleFragment().onClickSync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The lineup: the timetable of every event.
     */
    @Override
    public void onClickLineup() {
        startActivity(GridViewActivity.createIntent(this, GridViewFragment.MODE_WHEN_WHERE));
    }
}
