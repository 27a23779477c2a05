package com.bridania.master.radio;

import android.content.Context;

/**
 * A player of the audio player page, whatever its source: started with a listener that hears of
 * its start, login errors and song ends. Keeps whether it plays.
 */
public abstract class FestAudioPlayer {
    private boolean isPlaying;

    public abstract void initializePlayer(Context context, AudioPlayerListener listener);

    /**
     * Starts uri the first time; later calls toggle between pause and resume.
     */
    public abstract void play(String uri);

    public abstract void pause();

    public abstract void resume();

    /**
     * Plays uri from its start, in place of the current track.
     */
    public abstract void playTrack(String uri);

    /**
     * The position in the current track, in milliseconds.
     */
    public abstract int getCurrentPosition();

    /**
     * Seeks the current track to trackPosition milliseconds.
     */
    public abstract void updateTrackPosition(int trackPosition);

    public abstract long getPlayingTrackDuration();

    public abstract void lowerVolume();

    public abstract void raiseVolume();

    public abstract void destroy();

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
