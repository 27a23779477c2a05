package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify player SDK's login callbacks (not served).
 */
public interface ConnectionStateCallback {
    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Error error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
