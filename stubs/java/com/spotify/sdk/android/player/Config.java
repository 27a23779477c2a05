package com.spotify.sdk.android.player;

import android.content.Context;

/**
 * Stand-in for the Spotify player SDK's player configuration (not served): the access token the
 * player logs in with, and the client id.
 */
public class Config {
    final String accessToken;

    public Config(Context context, String accessToken, String clientId) {
        this.accessToken = accessToken;
    }
}
