package com.bridania.master;

import android.app.Activity;
import android.content.Context;

import com.bridania.master.camera.FilterActivity;

/**
 * The activity classes that open screens a flavour of the app may replace.
 */
public class LaunchManager {

    public static Class<? extends Activity> getFilterActivityClass(Context context) {
        return FilterActivity.class;
    }
}
