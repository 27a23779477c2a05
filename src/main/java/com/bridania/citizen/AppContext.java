package com.bridania.citizen;

import android.content.Context;

/**
 * The application context the Citizen SDK works with; set by the app at start.
 */
public class AppContext {
    public static Context context;
}
