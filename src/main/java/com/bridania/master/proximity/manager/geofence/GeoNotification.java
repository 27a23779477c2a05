package com.bridania.master.proximity.manager.geofence;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.TableLoader;

/**
 * The GeoNotifications table: circular areas with the message shown when they are entered.
 */
public final class GeoNotification {
    public static final ModelLoader LOADER = new TableLoader(Model.ModelType.GEO_NOTIFICATION, "GeoNotifications",
            "GeoNotificationId INTEGER PRIMARY KEY,Latitude REAL,Longitude REAL,Radius REAL,Title TEXT,Message TEXT");

    private GeoNotification() {
    }
}
