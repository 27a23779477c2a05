package com.bridania.master.util;

import java.util.Calendar;

/**
 * The current time as the festival data uses it: seconds since the epoch.
 */
public class TimeUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The user's clock in seconds (UTC), to compare with an event's UTC start.
     */
    public static long getCurrentUserTime() {
        return getCurrentTime();
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }
}
