package com.spotify.sdk.android.player;

import android.net.ConnectivityManager;

/**
 * Stand-in for the Spotify player SDK's network kinds (not served).
 */
public enum Connectivity {
    OFFLINE, MOBILE, WIRELESS;

    public static Connectivity fromNetworkType(int networkType) {
        return networkType == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIRELESS;
    }
}
