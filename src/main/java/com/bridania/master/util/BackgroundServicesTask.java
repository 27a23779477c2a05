/*
 * Runs a core-data update from a supplied stream on an AsyncTask worker thread, with listener
 * callbacks before and after it on the UI thread. The worker step skips the update while another
 * instance is running or when the time stored under LAST_UPDATE in private preferences is too
 * recent. It stores a new time only after a successful update.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class BackgroundServicesTask extends AsyncTask<Object,Void,Void> {

	public interface BackgroundServicesListener {
		void onUpdateBegan();
		void onUpdateFinished();
	}
	
	
	
	private static final String TAG = BackgroundServicesTask.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance; a task that finds it set returns without
	 * updating.
	 */
	private static volatile boolean isRunning = false;

	private final InputStream inputStream;
	private final Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackgroundServicesListener listener;

	public BackgroundServicesTask(Context context, InputStream inputStream, BackgroundServicesListener listener) {
		this.context = context;
		this.inputStream = inputStream;
		this.listener = listener;
		preferences = this.context.getSharedPreferences("BACKGROUND_PREFS", Context.MODE_PRIVATE);
		this.preferencesEditor = preferences.edit();
	}

	/**
	 * Stores the wall-clock time in nanoseconds, which the throttle check in doInBackground compares
	 * in the same unit. Unlike System.nanoTime, it does not start again near zero after a reboot.
	 */
	public void markLastUpdateTime() {
		preferencesEditor.putLong("LAST_UPDATE", TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()));
		preferencesEditor.commit();
	}

	@Override
	protected void onPreExecute() {
		listener.onUpdateBegan();
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		if (isRunning) {
			return null;
		}
		isRunning = true;
		long nanos = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
		// This is 0 when nothing has been stored yet, so the first run passes the check below.
		long lastSyncNano = preferences.getLong("LAST_UPDATE", 0);
		
		// Both values are wall-clock nanoseconds, so a gap under 180000 ns (0.18 ms) skips the
		// update.
		if (nanos - lastSyncNano < 180000) {  // in nanos
			isRunning = false;
			return null;
		}

		try {
			ModelCore.getCore().updateCoreData(inputStream, DatabaseFactory.getAppDatabase(), false);
			markLastUpdateTime();
		} catch (Exception e) {
			Log.e(TAG, "Error", e);
		} finally {
			// Cleared even when the update throws, so a failure does not block later tasks.
			isRunning = false;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Runs after skips and failures as well as after updates, pairing with onUpdateBegan.
		listener.onUpdateFinished();
		super.onPostExecute(result);
	}
}
