package com.bridania.master.radio;

/**
 * What a FestAudioPlayer tells its page.
 */
public interface AudioPlayerListener {
    void onInitialized();

    void onLoginError();

    void onSongEnd();

    void onPermissionError(String message);
}
