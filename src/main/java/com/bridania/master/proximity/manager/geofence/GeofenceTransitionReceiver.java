/*
 * Turns a geofencing broadcast into rule triggers on the ProximityManager singleton. Each
 * triggering geofence's request id, a rule id as text, is passed on with whether the transition
 * was an entry, and with a signal strength of 0.
 */
package com.bridania.master.proximity.manager.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.proximity.ProximityManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions Play services reports and triggers the rule of each geofence
 * (its request id), as an entry or an exit.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {
    private static final String logTag = GeofenceTransitionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) {
            Log.e(logTag, "Geofence error " + event.getErrorCode());
            return;
        }
        ProximityManager manager = ProximityManager.getInstance();
        // With no manager instance the transition is dropped, not queued.
        if (manager == null || event.getTriggeringGeofences() == null) {
            return;
        }
        // Only an enter transition counts as an entry; any other type is passed on as leaving.
        boolean entry = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER;
        for (Geofence geofence : event.getTriggeringGeofences()) {
            manager.triggerRule(geofence.getRequestId(), entry, 0);
        }
    }
}
