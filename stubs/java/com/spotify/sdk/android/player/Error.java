package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify player SDK's error codes (not served): the one the stand-in reports.
 */
public enum Error {
    kSpErrorFailed
}
