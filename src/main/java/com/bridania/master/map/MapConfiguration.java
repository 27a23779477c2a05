/*
 * Holds one row of the MapConfiguration table and moves it three ways: MapConfigurationLoader
 * builds it from a cursor, writeToParcel and CREATOR carry it through a Parcel, and updateMyself
 * copies in a fresh read of the same row by id. Callers use the kind derived from the stored key,
 * the initial zoom, overlay bounds built from the two stored corners, and file paths made from the
 * app's files directory and the image folder name. The Parcel order, the cursor column names and
 * the copyFrom list each name the same set of fields, so a new field has to be added to all of
 * them.
 */
package com.bridania.master.map;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * One in-app map of a festival app: its kind, zooms, bounds and image folder. The map's images
 * (tile folders named by zoom and the ground-overlay image) live in its folder under getFolder.
 */
public class MapConfiguration extends Model implements Parcelable {

    /**
     * The map kinds by type key: 0 basic, 1 the festival's own (pro) map, 2 parking, 3 friend
     * finder, 4 road trip, 5 employee, 6 KML, 1001 category.
     */
    public enum ConfigurationType {
        Basic(0), ProFest(1), Parking(2), FriendFinder(3), RoadTrip(4), Employee(5), Kml(6), Category(1001);

        /**
         * The integer stored in the TypeKey column for this kind.
         */
        private final int typeKey;

        ConfigurationType(int typeKey) {
            this.typeKey = typeKey;
        }

        /**
         * A linear search over the kinds; an unknown key such as 7 falls back to Basic, so a row
         * of an unknown kind is shown as a basic map and does not fail.
         */
        static ConfigurationType fromTypeKey(int typeKey) {
            for (ConfigurationType type : values()) {
                if (type.typeKey == typeKey) {
                    return type;
                }
            }
            return Basic;
        }
    }

    /**
     * The single loader used for this type, through loadAllActive and updateMyself; its
     * constructor is private, so other classes cannot make another.
     */
    public static final MapConfigurationLoader LOADER = new MapConfigurationLoader();

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one place without the other would misread every field after it.
     */
    public static final Creator<MapConfiguration> CREATOR = new Creator<MapConfiguration>() {
        public MapConfiguration createFromParcel(Parcel in) {
            MapConfiguration configuration = new MapConfiguration();
            configuration.id = in.readInt();
            configuration.appId = in.readInt();
            configuration.typeKey = in.readInt();
            configuration.sortOrder = in.readInt();
            configuration.initialVersionNumber = in.readInt();
            configuration.initialZoom = in.readLong();
            configuration.maxZoom = in.readLong();
            configuration.minZoom = in.readLong();
            configuration.displayName = in.readString();
            configuration.localKey = in.readString();
            configuration.updateKey = in.readString();
            configuration.imageResourceFolder = in.readString();
            configuration.kmlUrls = in.readString();
            configuration.neLat = in.readDouble();
            configuration.neLon = in.readDouble();
            configuration.swLat = in.readDouble();
            configuration.swLon = in.readDouble();
            // The flag travels as an int, so 1 reads as true and every other value reads as false.
            configuration.isPinGroupingEnabled = in.readInt() == 1;
            return configuration;
        }

        public MapConfiguration[] newArray(int size) {
            return new MapConfiguration[size];
        }
    };

    private int id, appId, typeKey, sortOrder, initialVersionNumber;
    /**
     * Longs, because the loader reads these INTEGER columns with readLong; getInitialZoom hands
     * the value to the camera as a zoom level.
     */
    private long initialZoom, maxZoom, minZoom;
    private String displayName, localKey, updateKey, imageResourceFolder, kmlUrls;
    /**
     * The north-east and south-west corners of the ground-overlay bounds, in degrees.
     */
    private double neLat, neLon, swLat, swLon;
    private boolean isPinGroupingEnabled;

    /**
     * Widens the int id to the long that Model expects.
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_CONFIGURATION;
    }

    /**
     * Derived from the stored key on every call, with the Basic fallback for unknown keys.
     */
    public ConfigurationType getConfigurationType() {
        return ConfigurationType.fromTypeKey(typeKey);
    }

    /**
     * 0, meaning the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(appId);
        dest.writeInt(typeKey);
        dest.writeInt(sortOrder);
        dest.writeInt(initialVersionNumber);
        dest.writeLong(initialZoom);
        dest.writeLong(maxZoom);
        dest.writeLong(minZoom);
        dest.writeString(displayName);
        dest.writeString(localKey);
        dest.writeString(updateKey);
        dest.writeString(imageResourceFolder);
        dest.writeString(kmlUrls);
        dest.writeDouble(neLat);
        dest.writeDouble(neLon);
        dest.writeDouble(swLat);
        dest.writeDouble(swLon);
        // Written as 1 or 0 to match the int that CREATOR reads back.
        dest.writeInt(isPinGroupingEnabled ? 1 : 0);
    }

    /**
     * Reads this map's row again, so a newer data package shows; keeps the values when the row is
     * gone.
     */
    public void updateMyself() {
        // The lookup is by this object's id, so the row found has the same id and copyFrom can
        // leave id alone.
        Cursor c = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM MapConfiguration WHERE MapConfigurationId = ?", String.valueOf(id));
        try {
            if (c.moveToFirst()) {
                // The loader builds a separate object whose values are copied into this one, so
                // code that holds this object sees the newer values. When no row matches, nothing
                // changes.
                copyFrom((MapConfiguration) LOADER.loadModel(c));
            }
        } finally {
            // Closed in finally, so the cursor is released even if loading the row throws.
            c.close();
        }
    }

    /**
     * Copies every stored field except id, which already matches the row that was read.
     */
    private void copyFrom(MapConfiguration row) {
        appId = row.appId;
        typeKey = row.typeKey;
        sortOrder = row.sortOrder;
        initialVersionNumber = row.initialVersionNumber;
        initialZoom = row.initialZoom;
        maxZoom = row.maxZoom;
        minZoom = row.minZoom;
        displayName = row.displayName;
        localKey = row.localKey;
        updateKey = row.updateKey;
        imageResourceFolder = row.imageResourceFolder;
        kmlUrls = row.kmlUrls;
        neLat = row.neLat;
        neLon = row.neLon;
        swLat = row.swLat;
        swLon = row.swLon;
        isPinGroupingEnabled = row.isPinGroupingEnabled;
    }

    /**
     * The folder that holds the maps' image folders, ending in a separator.
     */
    public String getFolder(Context context) {
        // Does not depend on this configuration: with a files directory of /d/files, every map
        // gets /d/files/maps/.
        return context.getFilesDir().getAbsolutePath() + "/maps/";
    }

    public String getImageResourceFolder() {
        return imageResourceFolder;
    }

    public String getGroundOverlayPath(Context context) {
        // For a folder named fest, this gives the maps folder followed by fest/overlay.png.
        return getFolder(context) + imageResourceFolder + "/overlay.png";
    }

    public LatLngBounds getGroundOverlayLatLngBounds() {
        // LatLngBounds takes the south-west corner first and then the north-east one, and it
        // rejects a south latitude greater than the north latitude.
        return new LatLngBounds(new LatLng(swLat, swLon), new LatLng(neLat, neLon));
    }

    public long getInitialZoom() {
        return initialZoom;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setTypeKey(int typeKey) {
        this.typeKey = typeKey;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setInitialVersionNumber(int initialVersionNumber) {
        this.initialVersionNumber = initialVersionNumber;
    }

    public void setInitialZoom(long initialZoom) {
        this.initialZoom = initialZoom;
    }

    public void setMaxZoom(long maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMinZoom(long minZoom) {
        this.minZoom = minZoom;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public void setUpdateKey(String updateKey) {
        this.updateKey = updateKey;
    }

    public void setImageResourceFolder(String imageResourceFolder) {
        this.imageResourceFolder = imageResourceFolder;
    }

    public void setKmlUrls(String kmlUrls) {
        this.kmlUrls = kmlUrls;
    }

    public void setNELat(double neLat) {
        this.neLat = neLat;
    }

    public void setNELon(double neLon) {
        this.neLon = neLon;
    }

    public void setSWLat(double swLat) {
        this.swLat = swLat;
    }

    public void setSWLon(double swLon) {
        this.swLon = swLon;
    }

    public void setIsPinGroupingEnabled(boolean isPinGroupingEnabled) {
        this.isPinGroupingEnabled = isPinGroupingEnabled;
    }

    /**
     * Tells TableLoader the table name and its column declarations, and turns each cursor row into
     * a MapConfiguration through loadModel.
     */
    public static class MapConfigurationLoader extends TableLoader {
        private MapConfigurationLoader() {
            super(ModelType.MAP_CONFIGURATION, "MapConfiguration", "MapConfigurationId INTEGER PRIMARY KEY,AppId INTEGER,"
                    + "DisplayName TEXT,TypeKey INTEGER,SortOrder INTEGER,LocalKey TEXT,UpdateKey TEXT,"
                    + "InitialVersionNumber INTEGER,InitialZoom INTEGER,MaxZoom INTEGER,MinZoom INTEGER,"
                    + "ImageResourceFolder TEXT,NELat REAL,NELon REAL,SWLat REAL,SWLon REAL,IsPinGroupingEnabled BOOLEAN,"
                    + "MapPinCategoryId INTEGER,EventTypeId INTEGER,SaveKey TEXT,tilesFolder TEXT,kmlURLs TEXT,"
                    + "Update_kmlURLs TEXT");
        }

        /**
         * The maps of the active app, in their sort order.
         */
        public Iterable<MapConfiguration> loadAllActive() {
            // The active app id is read from the global preferences on each call, so a switch of
            // app changes the result without a new loader.
            return loadModels(DatabaseFactory.getAppDatabase(), "SELECT * FROM MapConfiguration WHERE AppId = ? ORDER BY SortOrder",
                    String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId()));
        }

        @Override
        public Model loadModel(Cursor c) {
            MapConfiguration configuration = new MapConfiguration();
            // Integer columns are read as long and narrowed to int; a value outside the int range
            // would wrap.
            configuration.id = (int) readLong(c, "MapConfigurationId");
            configuration.appId = (int) readLong(c, "AppId");
            configuration.displayName = readString(c, "DisplayName");
            configuration.typeKey = (int) readLong(c, "TypeKey");
            configuration.sortOrder = (int) readLong(c, "SortOrder");
            configuration.localKey = readString(c, "LocalKey");
            configuration.updateKey = readString(c, "UpdateKey");
            configuration.initialVersionNumber = (int) readLong(c, "InitialVersionNumber");
            configuration.initialZoom = readLong(c, "InitialZoom");
            configuration.maxZoom = readLong(c, "MaxZoom");
            configuration.minZoom = readLong(c, "MinZoom");
            configuration.imageResourceFolder = readString(c, "ImageResourceFolder");
            configuration.neLat = readDouble(c, "NELat");
            configuration.neLon = readDouble(c, "NELon");
            configuration.swLat = readDouble(c, "SWLat");
            configuration.swLon = readDouble(c, "SWLon");
            configuration.isPinGroupingEnabled = readBoolean(c, "IsPinGroupingEnabled");
            // The column is spelled kmlURLs, unlike the field name.
            configuration.kmlUrls = readString(c, "kmlURLs");
            return configuration;
        }
    }
}
