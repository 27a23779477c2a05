/*
 * Robolectric checks of the launcher screen: it opens with the navigation drawer showing and the
 * app name in the drawer header. A second check stores a last-update time later than the current
 * System.nanoTime and confirms the festival still loads. Both tests point the app's services at
 * the stub server through TestSupport before any activity is created.
 */
package com.bridania.master;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Test
    public void launcherOpensOnTheMainMenu() throws Exception {
        // This must run before setupActivity, so the screen's service settings already name the
        // stub server when it starts.
        TestSupport.useStubServer();
        MainMenuActivity activity = Robolectric.setupActivity(MainMenuActivity.class);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView menu = (NavigationView) activity.findViewById(R.id.nav_view);
        assertEquals(activity.getString(R.string.app_name), ((TextView) menu.getHeaderView(0)).getText().toString());
    }

    @Test
    public void festivalDataIsUpdatedAfterTheDeviceRestarts() throws Exception {
        // the last update was stored before a reboot, when the uptime was a day longer than now
        RuntimeEnvironment.getApplication().getSharedPreferences("BACKGROUND_PREFS", 0).edit()
                .putLong("LAST_UPDATE", System.nanoTime() + TimeUnit.DAYS.toNanos(1)).commit();
        // This passes only if stage 1 reaches the model within the ten seconds of waitUntil, even
        // though the stored update time is later than the current uptime.
        TestSupport.loadFestival();
    }
}
