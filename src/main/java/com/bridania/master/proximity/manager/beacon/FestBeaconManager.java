/*
 * Turns proximity rules into AltBeacon regions and reports through ProximityCallback when the
 * device enters or leaves them. The constructor configures the shared BeaconManager from app
 * preferences and starts an asynchronous bind. Regions added before the bind completes are only
 * stored, and registerAllRegions must be called once isBound() is true to start them. On entry
 * ranging starts, and the first matching beacon triggers the rule with its RSSI; on exit the rule
 * is triggered with false and RSSI 0.
 */
package com.bridania.master.proximity.manager.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityCallback;
import com.bridania.master.proximity.models.Rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class FestBeaconManager implements BeaconConsumer {

    @SuppressWarnings("unused")
    private static final String logTag = FestBeaconManager.class.getSimpleName();

    private BeaconManager beaconManager;
    /**
     * Every region handed to addRule since the last removeAllRules, whether or not it is being
     * monitored yet.
     */
    private List<Region> regions;
    private Context appContext;
    private ProximityCallback proximityCallback;

    public FestBeaconManager(Context applicationContext, ProximityCallback proximityCallback) {
        // Only the application context is kept; it also backs the service binding methods below.
        appContext = applicationContext.getApplicationContext();
        this.proximityCallback = proximityCallback;
        regions = new ArrayList<>();

        // The manager is a process-wide instance, so clearing and replacing its parsers affects
        // every other user of it in the app.
        beaconManager = BeaconManager.getInstanceForApplication(applicationContext);

        beaconManager.getBeaconParsers().clear();
        // The layout defines three identifiers, matching the UUID, major and minor from which
        // addRule builds each region.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        // Kept only for the constructor's effect of switching the manager between the background
        // and foreground scan periods below as the app's activities come and go.
        BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(applicationContext);

        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        int background = prefs.getBackgroundScanPeriod();
        int backgroundBetween = prefs.getBackgroundScanBetweenPeriod();
        int foreground = prefs.getForegroundScanPeriod();
        int foregroundBetween = prefs.getForegroundScanBetweenPeriod();
        int regionExit = prefs.getRegionExitPeriod();

        beaconManager.setBackgroundScanPeriod(background);
        beaconManager.setBackgroundBetweenScanPeriod(backgroundBetween);
        beaconManager.setForegroundScanPeriod(foreground);
        beaconManager.setForegroundBetweenScanPeriod(foregroundBetween);
        // Static, so the exit period applies to every region in the process, not only those of
        // this instance.
        BeaconManager.setRegionExitPeriod(regionExit);
        beaconManager.setRegionStatePeristenceEnabled(false);

        // Binding completes later in onBeaconServiceConnect; until then isBound() is false.
        beaconManager.bind(this);
    }

    public void bind() { // binding happens in the constructor
    }

    public void unBind() {
        // Regions are stopped before unbinding because stopAllRegions does nothing once the
        // manager is no longer bound.
        stopAllRegions();
        beaconManager.unbind(this);
    }

    public void addRule(Rule rule) {
        // The unique id is the rule id as text, e.g. rule 12 becomes "12", and triggerRule later
        // receives this string. A malformed rule.uuid makes UUID.fromString throw, and the rule is
        // not added.
        Region region = new Region(String.valueOf(rule.id),
                                   identifierFromString(rule.uuid),
                                   Identifier.fromInt(rule.major),
                                   Identifier.fromInt(rule.minor));

        if (!regions.contains(region)) {
            regions.add(region);
            if (isBound()) {
                try {
                    startMonitoringRegion(region);
                }
                catch (RemoteException e) {
                    Log.e(logTag, "Error registering region");
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isBound() {
        return beaconManager.isBound(this);
    }

    private Identifier identifierFromString(String uuid) {
        return Identifier.fromUuid(UUID.fromString(uuid));
    }

    public boolean checkAvailability() {
        try {
            return beaconManager.checkAvailability();
        }
        catch (Exception e) {
            return false;
        }
    }

    public void registerAllRegions() {
        if (!isBound()) {
            return;
        }

        try {
            // A RemoteException ends the loop, so regions after the failing one are not started.
            for (Region region : regions) {
                startMonitoringRegion(region);
            }
        }
        catch (RemoteException e) {
            Log.e(logTag, "Error unregistering all regions");
            e.printStackTrace();
        }
    }

    private void startMonitoringRegion(Region region) throws RemoteException {
        beaconManager.startMonitoringBeaconsInRegion(region);
    }

    public void removeAllRules() {
        // When not bound nothing is stopped and the regions are simply dropped.
        stopAllRegions();
        regions = new ArrayList<>();
    }

    private void stopAllRegions() {
        if (!isBound()) {
            return;
        }

        try {
            for (Region region : regions) {
                // Ranging is stopped too, since a region entered earlier may still be ranging.
                beaconManager.stopMonitoringBeaconsInRegion(region);
                beaconManager.stopRangingBeaconsInRegion(region);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
            Log.e(logTag, "Error unregistering all regions");
        }
    }

    public static boolean hasManagerEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasBeaconFrameworkEnabled();
    }

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        appContext.unbindService(connection);
    }

    @Override
    public boolean bindService(Intent intent,
                               ServiceConnection connection,
                               int mode) {

        return appContext.bindService(intent, connection, mode);
    }

    @Override
    public void onBeaconServiceConnect() {

        // Monitoring only reports entry and exit without beacon data, so entering starts ranging
        // to obtain a beacon and its signal strength.
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    beaconManager.startRangingBeaconsInRegion(region);
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                // Exit is reported with false and RSSI 0 before ranging for the region stops.
                proximityCallback.triggerRule(region.getUniqueId(), false, 0);

                try {
                    beaconManager.stopRangingBeaconsInRegion(region);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
            }
        });

        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Only the first beacon that matches the region triggers the rule, and ranging
                // then stops. If beacons at -60 and -75 both match, only whichever comes first is
                // reported, and a later trigger needs a new entry.
                if (beacons.size() > 0) {
                    for (Beacon beacon : beacons) {
                        if (region.matchesBeacon(beacon)) {
                            proximityCallback.triggerRule(region.getUniqueId(),
                                                          true,
                                                          beacon.getRssi()
                            );

                            try {
                                beaconManager.stopRangingBeaconsInRegion(region);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                    }
                }
            }
        });
    }
}
