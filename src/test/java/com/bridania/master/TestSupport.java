package com.bridania.master;

import android.content.SharedPreferences;
import android.os.Looper;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.stubs.StubServer;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stub server, and waiting for work the app does off the main thread.
 */
public final class TestSupport {
    private static String stubUrl;

    private TestSupport() {
    }

    /**
     * Starts the stub server once and points the app's service settings at it.
     */
    public static synchronized String useStubServer() throws Exception {
        if (stubUrl == null) {
            stubUrl = StubServer.start(0);
        }
        PreferencesFactory.getGlobalPreferences().putFestApiUrl(stubUrl + "api/Fest.svc/");
        PreferencesFactory.getGlobalPreferences().putSpotifyApiUrl(stubUrl);
        PreferencesFactory.getGlobalPreferences().putRadioNowPlayingUrl(stubUrl + "nowplaying");
        PreferencesFactory.getGlobalPreferences().putServerHost(stubUrl.substring(0, stubUrl.length() - 1));
        PreferencesFactory.getGlobalPreferences().putScheduleSyncUrl(stubUrl + "api/Schedule.svc/sync");
        PreferencesFactory.getGlobalPreferences().putFacebookGraphUrl(stubUrl);
        PreferencesFactory.getGlobalPreferences().putShortenerUrl(stubUrl + "yourls-api.php?signature=stub&action=shorturl&format=json&url=");
        PreferencesFactory.getGlobalPreferences().putCitizenApiUrl(stubUrl + "users/");
        PreferencesFactory.getGlobalPreferences().putMapAssetsUrl(stubUrl + "maps/");
        PreferencesFactory.getGlobalPreferences().putPresenceUrl(stubUrl);
        return stubUrl;
    }

    /**
     * Starts the app as a user does, so the launcher loads the sample festival from the stub
     * server, and waits until it is in the database.
     */
    public static MainMenuActivity loadFestival() throws Exception {
        useStubServer();
        MainMenuActivity launcher = Robolectric.setupActivity(MainMenuActivity.class);
        waitUntil(() -> ModelCore.getCore().requestModel(Model.ModelType.STAGE, 1, false) != null);
        return launcher;
    }

    /**
     * Stores an app setting (AppPreferences) as the app's settings screen or data would.
     */
    public static void setAppPreference(String name, boolean value) {
        ContextHelper.getApplicationContext().getSharedPreferences("AppPreferences-1", 0).edit().putBoolean("_" + name, value).commit();
    }

    /**
     * Stores a global setting (GlobalPreferences): a flag, or text such as the sync mode.
     */
    public static void setGlobalPreference(String name, Object value) {
        SharedPreferences.Editor editor = ContextHelper.getApplicationContext().getSharedPreferences("GlobalPreferences", 0).edit();
        if (value instanceof Boolean) {
            editor.putBoolean("_" + name, (Boolean) value);
        } else {
            editor.putString("_" + name, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception notYet) {
                // the condition is checked again below
            }
            Thread.sleep(20);
        }
        fail("Condition not met in time");
    }
}
