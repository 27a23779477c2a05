/*
 * Opens the main-menu drawer at launch and fetches the active app's data package on a background
 * thread. The JSON is handed back to the main thread and given to a BackgroundServicesTask, with
 * this activity as its listener for onUpdateBegan and onUpdateFinished.
 */
package com.bridania.master;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.util.Log;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BackgroundServicesTask;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The launcher: opens on the main menu and brings the festival's data up to date.
 */
public class MainMenuActivity extends BaseActivity implements BackgroundServicesTask.BackgroundServicesListener {
    private static final String TAG = MainMenuActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false flag opens the drawer without animation, so the menu is already showing when
        // the screen first appears.
        drawerLayout.openDrawer(GravityCompat.START, false);
        updateFestivalData();
    }

    /**
     * Downloads the active app's data package off the main thread, then applies it.
     */
    private void updateFestivalData() {
        final int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        // A language code, such as "de" on a German device, is passed only for localized packages;
        // otherwise it is null.
        final String loc = PreferencesFactory.getActiveAppPreferences().isLocalizedPackage() ? Locale.getDefault().getLanguage() : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                FestApiClient.getInstance().downloadPackage(appId, loc, new FestApiClient.FestStringCallback() {
                    @Override
                    public void onComplete(final String json) {
                        // A null result means nothing was downloaded, so the update is skipped
                        // with only a warning.
                        if (json == null) {
                            Log.w(TAG, "No data package for app " + appId);
                            return;
                        }
                        // The callback is not assumed to run on the main thread, so the task is
                        // started from a post to the main looper.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The string is turned back into UTF-8 bytes because the task
                                // reads its data from a stream.
                                new BackgroundServicesTask(getApplicationContext(),
                                        new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), MainMenuActivity.this).execute();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void onUpdateBegan() {
        Log.i(TAG, "Updating the festival data");
    }

    @Override
    public void onUpdateFinished() {
        Log.i(TAG, "Festival data updated");
    }
}
