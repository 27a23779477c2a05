package com.bridania.master.proximity;

/**
 * Told by the beacon and geofence managers when a rule's region is entered or left. ruleId is the
 * rule id as text; rssi is the beacon's signal strength, 0 when there is none.
 */
public interface ProximityCallback {
    void triggerRule(String ruleId, boolean entry, int rssi);
}
