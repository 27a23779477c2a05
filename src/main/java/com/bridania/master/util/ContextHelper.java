package com.bridania.master.util;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. Set by the Application.
 */
public class ContextHelper {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
