/*
 * Checks push registration end to end under Robolectric with the stubbed application. The test
 * waits for the citizen user token, then finds the RegistrationIntentService intent among the
 * services the application started and runs it by hand. Afterwards a GCM registration id must be
 * stored and the active app preferences must mark the token as posted to the citizen.
 */
package com.bridania.master.push.gcm;

import android.content.Intent;

import com.bridania.master.StubbedFestApplication;
import com.bridania.master.TestSupport;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedFestApplication.class)
public class RegistrationIntentServiceTest {

    @Test
    public void startRegistersForPushAndPostsTheTokenToCitizen() throws Exception {
        // The started services are searched only after this wait, because the test expects the
        // registration intent to be started by the time the user token exists.
        TestSupport.waitUntil(() -> CitizenManager.getUserToken() != null);
        Intent registration = null;
        // If several matching intents were started, the last one wins; intents without a component
        // are skipped before getClassName is called.
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                registration = started;
            }
        }
        assertNotNull(registration);

        // Robolectric records started services but does not run them, so the captured intent is
        // handled here, synchronously on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();

        assertNotNull(PreferencesFactory.getGCMPreferences().getGCMRegistratinId());
        // The posted flag is awaited rather than asserted at once, because it may be set only
        // after handleIntent returns.
        TestSupport.waitUntil(() -> PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen());
    }
}
