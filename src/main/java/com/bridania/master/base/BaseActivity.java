/*
 * Gives every screen a layout with a drawer, a toolbar and the main-menu navigation view.
 * Subclasses call setContentView, which inflates into the content frame instead of replacing the
 * base layout, so this class's onCreate must run first. The drawer toggle ties the toolbar's menu
 * icon to the drawer. setSupportActionBar hides the base toolbar when a screen supplies its own,
 * and menu choices and the back key go through the drawer first.
 */
package com.bridania.master.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.developer.DeveloperActivity;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.grid.GridViewFragment;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.stage.StageListActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.radio.AudioPlayerActivity;

/**
 * Base screen: a toolbar, the main-menu drawer and R.id.content_frame for the screen's content.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected DrawerLayout drawerLayout;
    private Toolbar baseToolbar;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is called directly because this class's override inflates into the
        // content frame, which does not exist until the base layout is set.
        super.setContentView(R.layout.activity_base);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        baseToolbar = (Toolbar) findViewById(R.id.toolbar);
        // This runs the override below with baseToolbar already assigned, so the base toolbar
        // stays visible.
        setSupportActionBar(baseToolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, baseToolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Attaching to content_frame keeps the drawer and toolbar around the screen's own layout.
        // If this is called before this class's onCreate, there is no content frame to find.
        getLayoutInflater().inflate(layoutResID, (android.view.ViewGroup) findViewById(R.id.content_frame), true);
    }

    /**
     * A screen that brings its own toolbar replaces the base one.
     */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The check covers calls made before onCreate has found the base toolbar.
        if (baseToolbar != null) {
            baseToolbar.setVisibility(toolbar == baseToolbar ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns the main-menu drawer on or off; off locks it closed and shows an up arrow instead.
     */
    public void setDrawerAllEnabled(boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(enabled);
        if (!enabled) {
            // With the indicator off, the toggle passes navigation clicks to this listener, so the
            // up arrow acts as the back key.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * With finishCurrent set, this screen closes after the next one starts, so back does not
     * return to it.
     */
    public void startActivity(Context context, Class<?> activityClass, boolean finishCurrent) {
        startActivity(new Intent(context, activityClass));
        if (finishCurrent) {
            finish();
        }
    }

    /**
     * Opens the camera screen, as the main menu's camera entry does.
     */
    public void onClickCamera(View v) {
        startActivity(this, CameraActivity.class, false);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.main_menu_stages) {
            startActivity(this, StageListActivity.class, false);
        } else if (id == R.id.main_menu_radio) {
            // Content type 1 needs no Spotify: the player shows the radio.
            startActivity(new Intent(this, AudioPlayerActivity.class).putExtra("type", 1));
        } else if (id == R.id.main_menu_camera) {
            startActivity(this, CameraActivity.class, false);
        } else if (id == R.id.main_menu_discover) {
            startActivity(this, DiscoverMultiActivityV3.class, false);
        } else if (id == R.id.main_menu_developer) {
            startActivity(this, DeveloperActivity.class, false);
        } else if (id == R.id.main_menu_map) {
            startActivity(this, MapTabActivity.class, false);
        } else if (id == R.id.main_menu_timetable) {
            // The timetable and now-next entries open the same grid screen in different modes.
            startActivity(GridViewActivity.createIntent(this, GridViewFragment.MODE_WHEN_WHERE));
        } else if (id == R.id.main_menu_now_next) {
            startActivity(GridViewActivity.createIntent(this, GridViewFragment.MODE_NOW_NEXT));
        } else if (id == R.id.main_menu_my_schedule) {
            startActivity(this, MyScheduleActivity.class, false);
        } else {
            // Returning false tells the NavigationView not to mark the item as selected; every
            // handled id returns true.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it; otherwise the screen handles back as usual.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
