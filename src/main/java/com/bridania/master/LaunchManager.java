package com.bridania.master;

import android.app.Activity;
import android.content.Context;

import com.bridania.master.camera.FilterActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;

/**
 * The activity classes that open screens a flavour of the app may replace.
 */
public class LaunchManager {

    public static Class<? extends Activity> getArtistDetailClass(Context context) {
        return ArtistDetailActivity.class;
    }

    public static Class<? extends Activity> getFilterActivityClass(Context context) {
        return FilterActivity.class;
    }
}
