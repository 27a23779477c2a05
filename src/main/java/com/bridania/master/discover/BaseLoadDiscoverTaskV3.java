package com.bridania.master.discover;

import android.os.AsyncTask;

import java.util.List;

/**
 * Loads the items of one Discover category off the main thread. Subclasses load them in
 * doInBackground and hand them to the callback in onPostExecute.
 */
public abstract class BaseLoadDiscoverTaskV3 extends AsyncTask {

    public interface LoadDiscoverTaskCallback {
        void onDiscoverItemParamsLoaded(List<DiscoverModel> discoverModels);
    }

    protected final LoadDiscoverTaskCallback callback;

    public BaseLoadDiscoverTaskV3(LoadDiscoverTaskCallback callback) {
        this.callback = callback;
    }
}
