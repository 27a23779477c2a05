package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify player SDK's player callbacks (not served).
 */
public interface Player {

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent playerEvent);

        void onPlaybackError(Error error);
    }
}
