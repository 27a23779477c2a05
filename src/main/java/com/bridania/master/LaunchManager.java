package com.bridania.master;

import android.app.Activity;
import android.content.Context;

import com.bridania.master.lineup.artist.ArtistDetailActivity;

/**
 * Which screen class the app opens for a kind of content.
 */
public class LaunchManager {

    public static Class<? extends Activity> getArtistDetailClass(Context context) {
        return ArtistDetailActivity.class;
    }
}
