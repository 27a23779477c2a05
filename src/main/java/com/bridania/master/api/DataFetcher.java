/*
 * Holds one Volley RequestQueue, with a disk cache in the "volley" folder of the cache dir, for
 * each application context. getInstance reuses the queue while the application context stays the
 * same; otherwise it stops the old queue and builds a new one.
 */
package com.bridania.master.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue; made anew for another application context.
 */
public class DataFetcher {
    private static DataFetcher instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private DataFetcher(Context context) {
        this.context = context;
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized DataFetcher getInstance(Context context) {
        // Comparing application contexts rather than the caller's context lets every activity
        // share the same queue.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new DataFetcher(appContext);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
