package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify player SDK's playback events (not served): a track played to its end,
 * and playback taken over by another device of the account.
 */
public enum PlayerEvent {
    kSpPlaybackNotifyAudioDeliveryDone,
    kSpPlaybackNotifyLostPermission
}
