/*
 * Opens DeveloperActivity the way a user does, from the launcher's navigation menu, and checks the
 * values it shows, the details mail it composes, the subtitle built from the last saved recorded
 * rule, and the toast shown when no mail app is present. openDeveloper waits for the start-up
 * Citizen login and stores a push token before the screen is built, so the token, device id and
 * anonymous flag the screen reads already exist.
 */
package com.bridania.master.developer;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedFestApplication.class)
public class DeveloperActivityTest {

    private static DeveloperActivity openDeveloper() throws Exception {
        // The user token has to exist before the screen opens, because the screen shows it along
        // with the anonymous flag.
        TestSupport.waitUntil(() -> CitizenManager.getUserToken() != null);
        // Stored before the festival loads, so the screen shows a known push token.
        PreferencesFactory.getGCMPreferences().putGCMRegistrationId("push-token-1");
        MainMenuActivity launcher = TestSupport.loadFestival();
        NavigationView menu = (NavigationView) launcher.findViewById(R.id.nav_view);
        // Picking the developer entry only makes the launcher start an intent, which is then
        // replayed into a real DeveloperActivity.
        launcher.onNavigationItemSelected(menu.getMenu().findItem(R.id.main_menu_developer));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(DeveloperActivity.class, intent).setup().get();
    }

    private static String text(DeveloperActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDetailsAndSendMailsThemToTheFeedbackAddress() throws Exception {
        DeveloperActivity activity = openDeveloper();

        assertEquals("1", text(activity, R.id.details_app_id_value_textview));
        assertEquals("1.0", text(activity, R.id.app_version_value_textview));
        assertEquals(PreferencesFactory.getGlobalPreferences().getDeviceId(), text(activity, R.id.device_id_value_textview));
        assertEquals("push-token-1", text(activity, R.id.gcm_token_value_textview));
        assertEquals("UA-00000000-1", text(activity, R.id.ga_key_value_textview));
        assertEquals(CitizenManager.getUserToken(), text(activity, R.id.user_oauth_value_textview));
        assertEquals("https://live.bridania-fest.example/story", text(activity, R.id.base_url_value_textview));
        assertEquals(CitizenManager.getDeviceId(), text(activity, R.id.user_citizen_device_id_value_textview));
        assertEquals("true", text(activity, R.id.user_citizen_is_anonymous_value_textview));

        activity.findViewById(R.id.general_details_send_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@bridania-fest.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Developer details: Bridania Fest Android app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The newlines around each line tie the label to its value and make each value end its own
        // line of the body.
        assertTrue(body, body.contains("\nPush token: push-token-1\n"));
        assertTrue(body, body.contains("\nUser token: " + CitizenManager.getUserToken() + "\n"));
        // The body ends with the flag from the active app preferences, so that line comes last.
        assertTrue(body, body.endsWith("Push token sent to Citizen: "
                + PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()));
    }

    @Test
    public void showsTheLastRecordedRule() throws Exception {
        RecordedRuleObject rule = new RecordedRuleObject();
        rule.setName("Harbour gate");
        rule.setType(RecordedRuleObject.Type.BEACON);
        // Saved before the screen is opened, because the subtitle is read while the screen is
        // built.
        RecordedRuleObjectDao.saveItem(rule);

        assertEquals("Last rule: Harbour gate (BEACON)", openDeveloper().getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void sendWithNoMailAppShowsAToast() throws Exception {
        DeveloperActivity activity = openDeveloper();
        // With checkActivities on, Robolectric makes startActivity throw ActivityNotFoundException
        // for an intent that no activity resolves, so the send intent has nowhere to go.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        activity.findViewById(R.id.general_details_send_button).performClick();

        // The screen started nothing and showed a toast instead of letting the exception escape.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No app found to send this with", ShadowToast.getTextOfLatestToast());
    }
}
