/*
 * Drives AudioPlayerActivity under Robolectric against the stub server that useStubServer selects
 * before each test. Spotify tests start the player the way the artist screen does, optionally with
 * a saved Spotify token. They then follow it to the login page, the error page or the player
 * fragment in the content frame, and run playback on the main looper's virtual clock. Two further
 * tests cover the radio: the now-playing XML parser, and the player opened from the main menu.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.spotify.sdk.android.authentication.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {
    /** the Spotify URI of The Tidewaters in the sample festival, as the artist screen sends it */
    private static final String TIDEWATERS = "spotify:artist:1tidewaters";

    @Before
    public void useStubs() throws Exception {
        TestSupport.useStubServer();
    }

    /** As ArtistDetailActivity starts the player: "type" 1 for SoundCloud, 0 for Spotify. */
    private static AudioPlayerActivity start(int type, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        // setup() takes the activity through create, start and resume to visible, so the activity
        // has already begun loading when the helper returns.
        return Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
    }

    /**
     * A saved token and country code let the activity go to loading tracks without the login page,
     * which the tests that call this rely on.
     */
    private static void signedIn(String token) {
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(token);
        PreferencesFactory.getFestUserPreferences().setSpotifyCountryCode("GB");
    }

    /**
     * Whichever page the activity shows (login, player or error) is the fragment in content_frame,
     * so tests tell the state apart by its class.
     */
    private static Fragment page(AudioPlayerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginStoresTheTokenAndProfileThenOpensThePlayer() throws Exception {
        final AudioPlayerActivity activity = start(0, TIDEWATERS);
        TestSupport.waitUntil(() -> page(activity) instanceof SpotifyLoginFragment);

        // The login button starts an activity for result. The test builds that sign-in activity
        // itself and hands its result code and intent back, because Robolectric does not pass
        // results between activities.
        activity.findViewById(R.id.spotify_login_btn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        shadowOf(activity).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        TestSupport.waitUntil(() -> page(activity) instanceof AudioPlayerFragment);
        assertNotNull(PreferencesFactory.getFestUserPreferences().getSpotifyToken());
        // All values in the FestUserPreferences file are read without their keys. containsAll only
        // checks that the profile name, email, user name, a true flag and the country code are
        // among them, in any order.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("FestUserPreferences", Context.MODE_PRIVATE).getAll().values()
                .containsAll(Arrays.asList("Festival Fan", "fan@bridania.example", "festfan", true, "GB")));
    }

    @Test
    public void playerPlaysPausesSeeksAndGoesOnToTheNextTrack() throws Exception {
        signedIn("stand-in-account-token");
        final AudioPlayerActivity activity = start(0, TIDEWATERS);
        final TextView play = (TextView) activity.findViewById(R.id.player_play);
        // The play button stays disabled until the tracks have loaded, so its enabled state marks
        // the end of loading.
        TestSupport.waitUntil(play::isEnabled);
        assertEquals("Low Tide – The Tidewaters", text(activity, R.id.player_message));

        play.performClick();
        assertEquals("Pause", play.getText().toString());
        // The main looper runs on virtual time, so idling for ten seconds advances playback by 10
        // s without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        play.performClick();
        assertEquals("Play", play.getText().toString());
        // Position reads elapsed / length as m:ss. Five more idle seconds still leave it at 0:10,
        // which shows that the position does not move while paused.
        assertEquals("0:10 / 0:30", text(activity, R.id.player_position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0:10 / 0:30", text(activity, R.id.player_position));

        play.performClick();
        assertEquals("Pause", play.getText().toString());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.player_seek);
        // The seek bar works in milliseconds, so 25000 reads as 0:25 of the 0:30 track.
        // setProgress fires no touch events, so the listener's onStopTrackingTouch is called by
        // hand.
        seekBar.setProgress(25000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("0:25 / 0:30", text(activity, R.id.player_position));

        // Six seconds from 0:25 runs past the 30-second end, so the player must move on to the
        // second track and keep playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Harbour Lights – The Tidewaters", text(activity, R.id.player_message));
        assertEquals("Pause", play.getText().toString());
    }

    @Test
    public void withoutNetworkTheErrorPageShowsAndRetryOpensThePlayer() throws Exception {
        signedIn("stand-in-account-token");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cleared, so that the retry step below can
        // restore it.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final AudioPlayerActivity activity = start(0, TIDEWATERS);
        // idle() runs the queued main-thread work, so the error page is in place before its
        // message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No network connection.", text(activity, R.id.audio_error_message));

        // The network is restored before the click, so the retry finds a connection and must reach
        // an enabled play button.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.audio_error_retry).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.player_play).isEnabled());
    }

    @Test
    public void aTokenTheWebApiRefusesShowsTheErrorPage() throws Exception {
        // With this token the test expects the Web API to refuse the track request, so the
        // activity shows the error page instead of the login.
        signedIn("unregistered-user-token");
        final AudioPlayerActivity activity = start(0, TIDEWATERS);
        TestSupport.waitUntil(() -> page(activity) instanceof AudioErrorFragment);
        assertEquals("Spotify refused access to the tracks.", text(activity, R.id.audio_error_message));
    }

    @Test
    public void aTokenTheWebApiDoesNotKnowLeadsBackToTheLogin() throws Exception {
        signedIn("expired-token");
        final AudioPlayerActivity activity = start(0, TIDEWATERS);
        // peek waits for the launch without consuming it; the following get takes the intent so
        // its component can be checked.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void anArtistWithNoPlayableTracksHasNothingToPlay() throws Exception {
        signedIn("stand-in-account-token");
        // The artist in this URI has no playable tracks, so the message changes and play must stay
        // disabled.
        final AudioPlayerActivity activity = start(0, "spotify:artist:2mirasolenne");
        TestSupport.waitUntil(() -> text(activity, R.id.player_message).equals("No tracks to play."));
        assertFalse(activity.findViewById(R.id.player_play).isEnabled());
    }

    @Test
    public void theNowPlayingFeedIsReadWithIndentationBetweenItsTags() throws Exception {
        // Newlines and spaces between the tags make whitespace-only text nodes that the parser
        // must step over to reach the two properties.
        String feed = "<nowplaying-info-list>\n  <nowplaying-info type=\"track\">\n"
                + "    <property name=\"track_artist_name\">The Tidewaters</property>\n"
                + "    <property name=\"cue_title\">Low Tide</property>\n  </nowplaying-info>\n</nowplaying-info-list>";
        AudioPlayer.RadioHistorySongItem song = new OSLRadioXmlParser().parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
        assertEquals("The Tidewaters", song.artist);
        assertEquals("Low Tide", song.title);
    }

    @Test
    public void theRadioFromTheMenuShowsTheSongItPlaysNow() throws Exception {
        // Picking the radio item in the navigation drawer makes the menu start the player. That
        // intent is then used to build the activity, so it carries the menu's extras.
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.main_menu_radio, 0);

        final AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> text(activity, R.id.radio_now_playing).equals("On the radio now: Low Tide – The Tidewaters"));
    }
}
