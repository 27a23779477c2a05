/*
 * Collects app and device identifiers into a plain value object and formats them into a User-Agent
 * header name and value. Each getDeviceInfo call reads fresh values from the active app
 * preferences, the package manager and Build.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridania.master.preferences.PreferencesFactory;

public class DeviceInfo {
	private static final String USER_AGENT_STRING = "User-Agent";
	
	public long appId;
	public String packageName;
	public String appVersion;
	public String androidDevice;
	public String androidVersion;
	
	public static DeviceInfo getDeviceInfo() {
		Context context = ContextHelper.getApplicationContext();
		DeviceInfo toReturn = new DeviceInfo();
		
		toReturn.appId = PreferencesFactory.getActiveAppPreferences().getAppId();
		toReturn.packageName = ContextHelper.getApplicationContext().getPackageName();
		try {
			toReturn.appVersion = context.getPackageManager().getPackageInfo(toReturn.packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package leaves an empty version, so the user agent becomes "android/pkg/
			// (model; release)" with nothing between the slashes.
			toReturn.appVersion = "";
		}
		toReturn.androidDevice = Build.MODEL;
		toReturn.androidVersion = Build.VERSION.RELEASE;
		
		return toReturn;
	}
	
	// String should look like: "android/[package.name]/[version] ([device model]; [Android version])" 
	public static String getUserAgentValueString() {
		// appId is gathered here but is not part of the string.
		DeviceInfo di = getDeviceInfo();
		StringBuilder sb = new StringBuilder();
		
		sb.append("android/")
			.append(di.packageName)
			.append("/")
			.append(di.appVersion)
			.append(" (")
			.append(di.androidDevice)
			.append("; ")
			.append(di.androidVersion)
			.append(")");
		
		return sb.toString();
		
	}
	
	/**
	 * Header name to pair with getUserAgentValueString.
	 */
	public static String getUserAgentKeyString() {
		return USER_AGENT_STRING;
	}
	

}
