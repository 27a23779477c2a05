package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Spotify player SDK's player (not served): a device that plays no sound but
 * keeps what the real one reports. It plays one track URI at a time, every track lasting
 * TRACK_DURATION_MS; the position runs on the uptime clock while it plays; it stops at the end of
 * a track and reports kSpPlaybackNotifyAudioDeliveryDone. A login with no token fails.
 */
public class SpotifyPlayer {
    public static final long TRACK_DURATION_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.NotificationCallback> notificationCallbacks = new ArrayList<>();
    private final List<ConnectionStateCallback> connectionStateCallbacks = new ArrayList<>();
    private Metadata.Track currentTrack;
    private boolean playing;
    /** the position when playing last started, or the position while not playing */
    private long positionMs;
    private long startedAt;

    private final Runnable trackEnd = new Runnable() {
        @Override
        public void run() {
            positionMs = TRACK_DURATION_MS;
            playing = false;
            for (Player.NotificationCallback callback : notificationCallbacks) {
                callback.onPlaybackEvent(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone);
            }
        }
    };

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    public static class PlaybackState {
        public boolean isPlaying;
        public long positionMs;
    }

    public static class Metadata {
        public Track currentTrack;

        public static class Track {
            public String uri;
            public long durationMs;
        }
    }

    SpotifyPlayer() {
    }

    /**
     * The connectivity argument is ignored and the call always succeeds, whereas the real player
     * takes the network state from it, going offline on OFFLINE.
     */
    public void setConnectivityStatus(Player.OperationCallback callback, Connectivity connectivity) {
        callback.onSuccess();
    }

    public void addNotificationCallback(Player.NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionStateCallbacks.add(callback);
    }

    /**
     * Any non-empty token logs in at once, with no check of the token; the real player checks it
     * with Spotify's servers.
     */
    public void login(String accessToken) {
        for (ConnectionStateCallback callback : connectionStateCallbacks) {
            if (accessToken == null || accessToken.isEmpty()) {
                callback.onLoginFailed(Error.kSpErrorFailed);
            } else {
                callback.onLoggedIn();
            }
        }
    }

    /**
     * The index is ignored, so the whole URI is kept as one track; the real player starts at that
     * index of the album or playlist.
     */
    public void playUri(Player.OperationCallback callback, String uri, int index, int positionMs) {
        currentTrack = new Metadata.Track();
        currentTrack.uri = uri;
        currentTrack.durationMs = TRACK_DURATION_MS;
        start(positionMs);
        callback.onSuccess();
    }

    public void pause(Player.OperationCallback callback) {
        positionMs = position();
        playing = false;
        handler.removeCallbacks(trackEnd);
        callback.onSuccess();
    }

    public void resume(Player.OperationCallback callback) {
        if (currentTrack == null) {
            callback.onError(Error.kSpErrorFailed);
            return;
        }
        start(positionMs);
        callback.onSuccess();
    }

    public void seekToPosition(Player.OperationCallback callback, int positionMs) {
        if (playing) {
            start(positionMs);
        } else {
            this.positionMs = positionMs;
        }
        callback.onSuccess();
    }

    public PlaybackState getPlaybackState() {
        PlaybackState state = new PlaybackState();
        state.isPlaying = playing;
        state.positionMs = position();
        return state;
    }

    public Metadata getMetadata() {
        Metadata metadata = new Metadata();
        metadata.currentTrack = currentTrack;
        return metadata;
    }

    void shutdown() {
        playing = false;
        handler.removeCallbacks(trackEnd);
    }

    private void start(long fromMs) {
        positionMs = Math.min(fromMs, TRACK_DURATION_MS);
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        handler.removeCallbacks(trackEnd);
        handler.postDelayed(trackEnd, TRACK_DURATION_MS - positionMs);
    }

    private long position() {
        return playing ? Math.min(positionMs + SystemClock.uptimeMillis() - startedAt, TRACK_DURATION_MS) : positionMs;
    }
}
