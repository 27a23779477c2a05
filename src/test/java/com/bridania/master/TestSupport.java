package com.bridania.master;

import android.os.Looper;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.stubs.StubServer;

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
        PreferencesFactory.getGlobalPreferences().putCitizenApiUrl(stubUrl + "users/");
        return stubUrl;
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
