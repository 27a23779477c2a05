package com.bridania.master.proximity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import com.bridania.master.StubbedFestApplication;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start with its services on the stub server, the location permission granted and the
 * beacon library's own scanning service to bind to. The proximity singletons outlive a test in
 * this JVM, so they are made anew before the start runs.
 */
public class ProximityApplication extends StubbedFestApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ProximityManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ProximityManager.class, "googleApiClient", null);
        ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
        ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent bind = new Intent(this, BeaconService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(BeaconService.class).onBind(bind));
        super.onCreate();
    }
}
