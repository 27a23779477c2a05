package com.bridania.master.radio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.util.Utils;

/**
 * Hosts the radio player and swaps the content_frame fragment between the Spotify login page, the
 * player and the error page, based on the content type and whether a Spotify token is stored.
 */
public class AudioPlayerActivity extends BaseActivity
    implements AudioPlayerFragment.OnErrorListener, AudioPlayerFragment.SpotifyAuthFailedListener {
    public static final String TAG = AudioPlayerActivity.class.getSimpleName();

    private int contentType;
    private String contentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // getInt returns 0 when "type" is absent, so a missing type is treated as content that
            // needs a Spotify token.
            contentType = extras.getInt("type");
            contentData = extras.getString("data");
            loadContent();
        }
    }

    /**
     * Handle a new intent while the activity is already open
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (null != extras) {
            // Both fields are replaced before reloading, so the player is rebuilt for the new
            // content rather than the content from onCreate.
            contentType = extras.getInt("type");
            contentData = extras.getString("data");
            loadContent();
        }
    }

    /**
     * Determine whether we should show the Spotify login page when opening an audio player
     * (this will not happen for content type 1 or if the user has a Spotify token)
     */
    private void loadContent() {
        if (!Utils.hasNetwork(getApplicationContext())) {
            // With no network the error page is shown with code 400, before any token check.
            onError(400);
            return;
        }

        // Content type 1 plays without Spotify. Any other type needs a stored token, and only a
        // null token counts as missing.
        if (1 == contentType || null != PreferencesFactory.getFestUserPreferences().getSpotifyToken()) {
            showAudioPlayer();
        } else {
            showSpotifyLogin();
        }
    }

    /**
     * Set the current fragment to the Spotify login page
     */
    public void showSpotifyLogin() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, new SpotifyLoginFragment());
        // These replacements can run from asynchronous callbacks after state is saved, where a
        // plain commit would throw IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    /**
     * Set the current fragment to the audio player page with the appropriate playable content
     */
    public void showAudioPlayer() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, AudioPlayerFragment.newInstance(contentType, contentData));
        ft.commitAllowingStateLoss();
    }

    /**
     * Handle clicking of the retry button on the error page
     */
    public void onClickRetry(View view) {
        // Retry re-runs the full network and token check, so it can also land on the login page.
        loadContent();
    }

    /**
     * Handle the response from the Spotify auth activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1138 is the request code passed by SpotifyUtils.loginToSpotify, and the two must match.
        if (requestCode == 1138) {
            // Set Spotify token, get user info, and show the player page if successful
            // otherwise show the player error page on a 403
            SpotifyUtils.setSpotifyToken(requestCode, resultCode, data, this, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                @Override
                public void onFinished() {
                    AnalyticsManagerVersion4.trackEvent(getApplicationContext(), getString(R.string.analytics_category_radio),
                            getString(R.string.analytics_action_authenticate),
                            getString(R.string.analytics_label_spotify_login));
                    showAudioPlayer();
                }

                @Override
                public void onError(int code) {
                    // Only 403 replaces the page. Other codes leave the current fragment, usually
                    // the login page, in place.
                    if (code == 403) {
                        showPlayerError(code);
                    }
                }
            });
        }
    }

    /**
     * Restart the Spotify login when authentication fails
     */
    @Override
    public void onSpotifyAuthFailed() {
        SpotifyUtils.loginToSpotify(this);
    }

    /**
     * Callback for any errors generated as the player is running
     */
    @Override
    public void onError(int errorCode) {
        showPlayerError(errorCode);
    }

    private void showPlayerError(int errorCode) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The content type goes along so the error page knows which kind of content failed.
        ft.replace(R.id.content_frame, AudioErrorFragment.newInstance(errorCode, contentType));
        ft.commitAllowingStateLoss();
    }
}
