/*
 * Checks the login session that CitizenManager keeps with the Citizen client under the stubbed
 * festival application: the anonymous login at first start, the upgrade to a Facebook user,
 * logout, a change of app id, and refusal of calls made before initialize. Each helper turns an
 * asynchronous callback into a blocking call by having the callback fill a one-element array or
 * flag, which TestSupport.waitUntil then polls. Most tests first wait for the start-up login to
 * produce a user token, because they read the session only after that login has finished.
 */
package com.bridania.master.citizen;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.models.CitizenUser;
import com.bridania.master.StubbedFestApplication;
import com.bridania.master.TestSupport;
import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedFestApplication.class)
public class CitizenManagerTest {

    /**
     * Blocks until application start has stored a user token, so that reads of the session do not
     * race the start-up login.
     */
    private static void waitForStartLogin() throws Exception {
        TestSupport.waitUntil(() -> CitizenManager.getUserToken() != null);
    }

    private static CitizenUser getMe() throws Exception {
        // One-element array so the anonymous listener can hand the user back, since an inner class
        // cannot assign a local variable.
        final CitizenUser[] me = new CitizenUser[1];
        Citizen.getInstance().getMe(new Citizen.OnGetMeListener() {
            @Override
            public void onComplete(CitizenUser citizenUser) {
                me[0] = citizenUser;
            }

            @Override
            public void onError(String errorMessage) {
                fail(errorMessage);
            }
        });
        // Only onComplete sets the slot, so the wait ends on the first user answered.
        TestSupport.waitUntil(() -> me[0] != null);
        return me[0];
    }

    private static void loginIfNeeded() throws Exception {
        final boolean[] done = new boolean[1];
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onError() {
                fail("login failed");
            }
        });
        // Only a completed login sets the flag, so the wait ends once loginIfNeeded has finished.
        TestSupport.waitUntil(() -> done[0]);
    }

    private static void initialize(String citizenAppId) throws Exception {
        final boolean[] done = new boolean[1];
        // The third argument is the completion callback that sets the flag the wait polls.
        CitizenManager.initialize(citizenAppId, "sender", () -> done[0] = true);
        TestSupport.waitUntil(() -> done[0]);
    }

    @Test
    public void firstStartLogsInAnAnonymousUser() throws Exception {
        waitForStartLogin();

        assertTrue(CitizenManager.isUserAnonymous());
        assertNotNull(CitizenManager.getDeviceId());
        CitizenUser me = getMe();
        assertNotNull(me.getId());
        assertTrue(me.isAnonymous());
    }

    @Test
    public void facebookTokenTurnsTheAnonymousUserIntoAFacebookUser() throws Exception {
        waitForStartLogin();
        String anonymousToken = CitizenManager.getUserToken();
        String userId = getMe().getId();

        // Sets a current Facebook access token so loginIfNeeded finds a Facebook session, and the
        // finally block clears it so the next test starts without one.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "000000000000000", "fb-user", null, null, null, null, null, null));
        try {
            loginIfNeeded();
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }

        assertFalse(CitizenManager.isUserAnonymous());
        // The token changes while the user id stays the same, so the anonymous account is upgraded
        // and not replaced.
        assertFalse(anonymousToken.equals(CitizenManager.getUserToken()));
        CitizenUser me = getMe();
        assertEquals(userId, me.getId());
        assertFalse(me.isAnonymous());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        waitForStartLogin();

        CitizenManager.logout();

        assertNull(CitizenManager.getUserToken());
        assertTrue(CitizenManager.isUserAnonymous());
        // Logout resets the expiration held by the Citizen client to zero as well as clearing the
        // manager's token.
        assertEquals(0L, Citizen.getInstance().getExpiration());
    }

    @Test
    public void changedAppIdLogsTheUserOutOnceAndMovesToTheNewApp() throws Exception {
        waitForStartLogin();

        // Initialising with an app id other than the one the start-up login used logs the user
        // out, leaving no token until the next login.
        initialize("otherfest");
        assertNull(CitizenManager.getUserToken());
        loginIfNeeded();
        String token = CitizenManager.getUserToken();
        // A second initialise with the same id keeps the token, so the logout happens only when
        // the id changes.
        initialize("otherfest");

        assertEquals(token, CitizenManager.getUserToken());
        assertTrue(getMe().isAnonymous());
    }

    @Test
    public void callBeforeInitializeIsRefused() {
        final String[] error = new String[1];
        Citizen.getInstance().getMe(new Citizen.OnGetMeListener() {
            @Override
            public void onComplete(CitizenUser citizenUser) {
                fail("answered before initialize");
            }

            @Override
            public void onError(String errorMessage) {
                error[0] = errorMessage;
            }
        });

        // The error is read right after getMe returns, with no wait, so the refusal has to arrive
        // synchronously.
        assertEquals("You forgot to call Citizen.initialize(APP_ID).", error[0]);
    }
}
