/*
 * Keeps a map of Play services geofences built from geo rules and registers them with the
 * geofencing client only while the manager is bound, the map is not empty and location permission
 * is granted. Callers add rules and then bind, or call registerGeofences again, to hand them over.
 * unBind and removeAllRules withdraw them by the same broadcast intent their transitions are
 * delivered with.
 */
package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.PermissionsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers one Play services geofence per geo rule (its request id is the rule id). While bound,
 * the geofences are kept registered; their transitions reach GeofenceTransitionReceiver.
 */
public class GeofenceManager {
    private static final String logTag = GeofenceManager.class.getSimpleName();

    private final Context appContext;
    /**
     * Keyed by rule id in insertion order; adding a rule whose id is already present replaces its
     * geofence.
     */
    private final Map<Long, Geofence> geofences = new LinkedHashMap<>();
    private boolean bound;

    public GeofenceManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean hasManagerEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasGeofenceFrameworkEnabled();
    }

    /**
     * Whether Play services, which watches the geofences, is on the device.
     */
    public boolean checkAvailability() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * The flag is set first because registerGeofences returns at once while unbound.
     */
    public void bind() {
        bound = true;
        registerGeofences();
    }

    /**
     * The geofences are removed before the flag is cleared, since removeGeofences acts only while
     * bound.
     */
    public void unBind() {
        removeGeofences();
        bound = false;
    }

    /**
     * Only records the geofence; it reaches Play services on the next registerGeofences while
     * bound.
     */
    public void addRule(Rule rule) {
        geofences.put(rule.id, new Geofence.Builder()
                .setRequestId(String.valueOf(rule.id))
                .setCircularRegion(rule.latitude, rule.longitude, rule.radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());
    }

    /**
     * The registration is withdrawn before the map is cleared, because removeGeofences skips an
     * empty map.
     */
    public void removeAllRules() {
        removeGeofences();
        geofences.clear();
    }

    /**
     * Hands the geofences to Play services; needs the location permission.
     */
    public void registerGeofences() {
        if (!bound || geofences.isEmpty() || !PermissionsManager.isLocationPermissionGranted(appContext)) {
            return;
        }
        Log.i(logTag, "Registering geofences " + geofences.keySet());
        // With an enter initial trigger, a device already inside a fence gets an entry transition
        // as soon as the fence is registered.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(new ArrayList<>(geofences.values()))
                .build();
        try {
            // The request is asynchronous, so a failure is only logged by the listener; a
            // permission revoked after the check above surfaces as the SecurityException caught
            // below.
            getClient().addGeofences(request, getTransitionIntent())
                    .addOnFailureListener(e -> Log.e(logTag, "Could not register the geofences", e));
        } catch (SecurityException e) {
            Log.e(logTag, "No location permission for geofences", e);
        }
    }

    private void removeGeofences() {
        if (bound && !geofences.isEmpty()) {
            // Removal is by pending intent, so every geofence registered with that intent is
            // withdrawn, not just those in the map.
            getClient().removeGeofences(getTransitionIntent());
        }
    }

    private GeofencingClient getClient() {
        return LocationServices.getGeofencingClient(appContext);
    }

    private PendingIntent getTransitionIntent() {
        Intent intent = new Intent(appContext, GeofenceTransitionReceiver.class);
        // Request code 0 and the same target class give an equal PendingIntent on every call,
        // which is what lets removeGeofences match the one used to register.
        return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
