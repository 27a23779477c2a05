package com.bridania.master.radio;

/**
 * One track of a Playlist; trackUri is what the player plays, duration is in milliseconds.
 */
public class Track {
    public String id;
    public String title;
    public String streamUrl;
    public String trackUri;
    public String album;
    public String thumbnail;
    public String albumArt;
    public String artist;
    public long duration;
}
