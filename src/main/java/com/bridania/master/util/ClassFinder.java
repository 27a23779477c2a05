/*
 * Loads classes by fully qualified name through a context's class loader, taking the name either
 * from a fixed enum or from an arbitrary string. A missing class is logged and yields null instead
 * of an exception, so callers must check the result.
 */
package com.bridania.master.util;

import android.content.Context;
import android.util.Log;

public class ClassFinder { 
    public static final String TAG = ClassFinder.class.getSimpleName(); 

    /**
     * Constant names need not match the target class: TourLineupActivity loads
     * TourLineupTabActivity.
     */
    public enum Findable {
    	PoiExploreActivity("com.bridania.master.retail.PoiExploreActivity"),
    	TourLineupActivity("com.bridania.ft.TourLineupTabActivity"),
    	TourCoreLineupActivity("com.bridania.ft.CoreLineupTabActivity"),
    	TourWebViewTabActivity("com.bridania.ft.TourWebViewTabActivity"),
    	TourLocationActivity("com.bridania.ft.TourLocationActivity"),
    	PartnersActivity("com.bridania.master.lineup.partner.PartnersActivity");
    	
    	private Findable(String className) {
    		this.className = className;
    	}
    	
    	private String className;
    	
    	public final String getClassName() {
    		return className;
    	}
    }


    public static Class<?> findClass(Context context, Findable findable){
        ClassLoader classLoader = context.getClassLoader(); 
        Class<?> clazz = null;
		try {
			// Only ClassNotFoundException is caught; clazz then stays null.
			clazz = classLoader.loadClass(findable.getClassName());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Failed to load:" + findable.getClassName(), e);
		}

        return clazz;
    }
    
    /**
     * Same lookup for a name outside the enum.
     */
    public static Class<?> findClass(Context context, String className){
        ClassLoader classLoader = context.getClassLoader(); 
        Class<?> clazz = null;
		try {
			clazz = classLoader.loadClass(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Failed to load:" + className, e);
		}

        return clazz;
    }
}
