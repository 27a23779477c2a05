/*
 * Caches typefaces created from asset paths in a process-wide table, so each font is loaded once.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class MyTypefaces {

	private static final String TAG = MyTypefaces.class.getSimpleName();

	private static final Hashtable<String, Typeface> cache = new Hashtable<String,Typeface>();

	public static Typeface get(Context c,String assetPath) {

		// The whole check-and-create runs under the table's lock, so two callers with the same
		// path cannot both create it.
		synchronized(cache) {
			if (assetPath != null) {
				if (!cache.containsKey(assetPath)) {

					try {
						Typeface t	= Typeface.createFromAsset(c.getAssets(),assetPath);
						cache.put(assetPath, t);
					} catch (Exception e) {
						Log.e(TAG, "Could not get typeface '"+assetPath+"' because " + e.getMessage());
						// Failures are not cached, so the next call retries the load.
						return null;
					}
				}
			} else {
				Log.e(TAG, "Asset path was null - this is probably due to an incorrect namespace");
				return null;
			}
			return cache.get(assetPath);
		}
	}
}
