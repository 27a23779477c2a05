package com.bridania.master.radio;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tracks to play, with the name, description and image it has when it is a playlist.
 */
public class Playlist {
    public String id;
    public String name;
    public String description;
    public String image;
    public List<Track> trackList = new ArrayList<>();
}
