/*
 * Adapts the Spotify SDK player to the app's FestAudioPlayer interface and reports back through an
 * AudioPlayerListener. initializePlayer must run first. On its first call it creates the SDK
 * player from the stored token and client id, and once the SDK is ready it sets connectivity,
 * registers this object for playback and connection callbacks, then tells the listener. Later
 * calls only log in again. play starts a URI the first time and afterwards toggles pause and
 * resume, while playTrack always starts the given URI. The playing flag is set as soon as each
 * request is sent, before the SDK confirms it.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class SpotifyAudioPlayer extends FestAudioPlayer implements ConnectionStateCallback, Player.NotificationCallback {

    public static final int REQUEST_CODE = 1337;

    /**
     * Null until initializePlayer creates it and again after destroy; play, resume and playTrack
     * use it without a null check, so they need a finished initializePlayer.
     */
    private SpotifyPlayer spotifyPlayer;
    private AudioPlayerListener listener;
    /**
     * An empty value means nothing has been started yet, which is what makes play start a track
     * rather than toggle.
     */
    private String currentUri = "";
    /**
     * Application context used only to look up the permission error string in onPlaybackEvent.
     */
    private Context appContext;

    @Override
    public void initializePlayer(final Context context, AudioPlayerListener listener) {
        appContext = context.getApplicationContext();
        this.listener = listener;
        String token = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
        String clientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        // When no client id is stored and no player exists, nothing is created and the listener's
        // onInitialized is never called.
        if (spotifyPlayer == null && null != clientId) {
            spotifyPlayer = Spotify.getPlayer(new Config(context, token, clientId), this, new SpotifyPlayer.InitializationObserver() {
                @Override
                public void onInitialized(SpotifyPlayer spotifyPlayer) {
                    // Connectivity stays OFFLINE when there is no active network or it is not
                    // connected; otherwise it is mapped from the network type.
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    Connectivity connectivity = Connectivity.OFFLINE;
                    if (networkInfo != null && networkInfo.isConnected()) {
                        connectivity = Connectivity.fromNetworkType(networkInfo.getType());
                    }

                    // The result of setting connectivity is ignored; both callbacks are empty.
                    SpotifyAudioPlayer.this.spotifyPlayer.setConnectivityStatus(new Player.OperationCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Error error) {
                        }

                    }, connectivity);
                    SpotifyAudioPlayer.this.spotifyPlayer.addNotificationCallback(SpotifyAudioPlayer.this);
                    SpotifyAudioPlayer.this.spotifyPlayer.addConnectionStateCallback(SpotifyAudioPlayer.this);

                    // The listener is told only after both callbacks are registered, so no event
                    // after readiness is missed.
                    SpotifyAudioPlayer.this.listener.onInitialized();
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.e("ERROR", "PLAYER", throwable);
                }
            });
        } else if (spotifyPlayer != null) {
            // With a player already built, logs in again using whatever token is stored now, for
            // example after a new authentication.
            spotifyPlayer.login(token);
        }
    }

    @Override
    public void play(String spotifyUri) {
        // Example: play("spotify:track:a") starts track a, a second call pauses it and a third
        // resumes it. The URI argument is ignored once currentUri is set.
        if (null == currentUri || currentUri.equals("")) {
            currentUri = spotifyUri;
            spotifyPlayer.playUri(new Player.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Error error) {
                    // This callback may run after the flag was set to true below, and it turns the
                    // flag back to false.
                    setIsPlaying(false);
                }
            }, spotifyUri, 0, 0);
            setIsPlaying(true);
        } else if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    @Override
    public void pause() {
        if (null == spotifyPlayer) {
            return;
        }

        spotifyPlayer.pause(new Player.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Error error) {
            }
        });
        // The flag is cleared right away, whatever the SDK later reports.
        setIsPlaying(false);
    }

    @Override
    public void resume() {
        // Resume only acts when the flag says playback is stopped, so calling it twice sends one
        // request.
        if (!isPlaying()) {
            spotifyPlayer.resume(new Player.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Error error) {
                }
            });
            setIsPlaying(true);
        }
    }

    @Override
    public void playTrack(String uri) {
        // Replacing currentUri means later play calls toggle this track instead of the one first
        // started.
        currentUri = uri;
        spotifyPlayer.playUri(new Player.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Error error) {
                setIsPlaying(false);
            }
        }, uri, 0, 0);
        setIsPlaying(true);
    }

    @Override
    public int getCurrentPosition() {
        if (null != spotifyPlayer && null != spotifyPlayer.getPlaybackState()) {
            // The SDK position is a long in milliseconds, narrowed to int; 0 is returned when
            // there is no player or playback state.
            return (int) spotifyPlayer.getPlaybackState().positionMs;
        }

        return 0;
    }

    @Override
    public void updateTrackPosition(int trackPosition) {
        // Seeks only while the SDK reports playback; at other times the requested position is
        // dropped.
        if (spotifyPlayer != null && null != spotifyPlayer.getPlaybackState() && spotifyPlayer.getPlaybackState().isPlaying) {
            spotifyPlayer.seekToPosition(new Player.OperationCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onError(Error error) {}
            }, trackPosition);
        }
    }

    @Override
    public long getPlayingTrackDuration(){
        // Returns 0 when there is no player, no metadata or no current track.
        if (null != spotifyPlayer && null != spotifyPlayer.getMetadata() && null != spotifyPlayer.getMetadata().currentTrack) {
            return spotifyPlayer.getMetadata().currentTrack.durationMs;
        }

        return 0;
    }

    /**
     * Volume changes have no effect for this player.
     */
    @Override
    public void lowerVolume() {
    }

    @Override
    public void raiseVolume() {
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so SDK events that arrive during or after teardown are
        // not forwarded.
        listener = null;
        setIsPlaying(false);
        if (null != spotifyPlayer) {
            // Passes this, the same owner object given to Spotify.getPlayer, so the SDK can
            // release that player.
            Spotify.destroyPlayer(this);
            spotifyPlayer = null;
        }
    }

    @Override
    public void onLoggedIn() {
    }

    @Override
    public void onLoggedOut() {
    }

    @Override
    public void onLoginFailed(Error error) {
        // Login failure is forwarded to the listener as a login error.
        listener.onLoginError();
    }

    @Override
    public void onTemporaryError() {

    }

    @Override
    public void onConnectionMessage(String message) {

    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        // Events are matched by enum name. Only the end of audio delivery and lost permission are
        // handled, and each handler checks for a listener because destroy clears it.
        if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone.name())) {
            if (null != listener) {
                listener.onSongEnd();
            }
        } else if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyLostPermission.name())) {
            if (null != listener) {
                listener.onPermissionError(appContext.getString(R.string.spotify_permission_error_message));
            }
        }
    }

    @Override
    public void onPlaybackError(Error error) {

    }
}
