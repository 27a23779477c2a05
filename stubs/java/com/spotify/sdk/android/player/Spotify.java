package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Spotify player SDK's entry point (not served): one stand-in player per owner.
 * Like the SDK, the player is handed out at once and reported initialised (then logged in) later,
 * on the main thread, unless its owner destroyed it first.
 */
public class Spotify {
    private static final Map<Object, SpotifyPlayer> players = new HashMap<>();

    public static SpotifyPlayer getPlayer(final Config config, final Object owner, final SpotifyPlayer.InitializationObserver observer) {
        final SpotifyPlayer player = new SpotifyPlayer();
        players.put(owner, player);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (players.get(owner) == player) {
                    observer.onInitialized(player);
                    player.login(config.accessToken);
                }
            }
        });
        return player;
    }

    public static void destroyPlayer(Object owner) {
        SpotifyPlayer player = players.remove(owner);
        if (player != null) {
            player.shutdown();
        }
    }
}
