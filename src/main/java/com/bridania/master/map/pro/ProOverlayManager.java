/*
 * Shows one of two map overlays on a GoogleMap depending on camera zoom: a tile overlay fed by
 * ProTileProvider and an optional ground overlay image loaded from disk. init scans numbered zoom
 * subdirectories to find the tile zoom range, replaces any earlier overlays, then picks and
 * applies a mode. onCameraChange recomputes the mode on each camera move and toggles visibility
 * only when the mode changes. SavedState carries the modes, zoom range and configuration through a
 * Parcel, but restoring does not recreate overlay objects.
 */
package com.bridania.master.map.pro;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.FileFilter;

public class ProOverlayManager {

    static final String TAG = ProOverlayManager.class.getSimpleName();
    private Context context;
    private GoogleMap map;
    private AssetManager assetManager;
    private TileOverlay tileOverlay;
    private GroundOverlay groundOverlay;
    /**
     * updateMode copies mode into previousMode before computing the new mode, so the pair
     * describes the last transition.
     */
    private MODE mode;
    private MODE previousMode;
    /**
     * maxZoom and minZoom hold the smallest and largest numeric zoom subdirectory names; they stay
     * 0 until init finds a tile directory.
     */
    private int maxZoom;
    private int minZoom;
    private MapConfiguration configuration;

    public enum MODE {
        TileOverlay, GroundOverlay, Hybrid, None
    }

    public ProOverlayManager(Context context, AssetManager assetManager, MapConfiguration config, GoogleMap map) {
        this.context = context;
        this.assetManager = assetManager;
        this.configuration = config;
        this.map = map;
    }

    public void init(float zoom) {
        configuration.updateMyself();
        // Resetting both modes to None makes the following updateMode produce a change, so
        // updateOverlayVisibility applies visibility to the newly added overlays.
        mode = MODE.None;
        previousMode = MODE.None;
        boolean hasGroundOverlay = hasGroundOverlay();

        //Find the different zoom images in directory
        File tileDir = new File(configuration.getFolder(context) + configuration.getImageResourceFolder());
        if (tileDir.exists()) {
            //Each zoom level is a sub directory named after its zoom value
            File[] subDirs = tileDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            if (subDirs != null) {
                // If the tile directory exists but has no subdirectories, both bounds stay -1, so
                // no zoom is below minZoom and tiles are always chosen.
                maxZoom = -1;
                minZoom = -1;
                for (File dir : subDirs) {
                    // Every subdirectory name must parse as an integer; a non-numeric name throws
                    // NumberFormatException out of init.
                    int zoomAttr = Integer.valueOf(dir.getName());
                    // The first directory seeds both bounds; for directories 12, 10 and 15 this
                    // gives minZoom 10 and maxZoom 15.
                    if (minZoom == -1 || maxZoom == -1) {
                        maxZoom = zoomAttr;
                        minZoom = zoomAttr;
                    }
                    if (zoomAttr < minZoom) {
                        minZoom = zoomAttr;
                    }
                    if (zoomAttr > maxZoom) {
                        maxZoom = zoomAttr;
                    }
                }
            } else {
                Log.e(TAG, "Zoom directories seem to no exist!");
            }

        }
        //Add the replacement tile overlay
        try {
            // Removing the earlier overlay keeps repeated init calls from stacking tile overlays,
            // and clearing its cache drops tiles already fetched.
            if (tileOverlay != null) {
                tileOverlay.clearTileCache();
                tileOverlay.remove();
                tileOverlay = null;
            }
            tileOverlay = map.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(new ProTileProvider(context, assetManager, configuration)));
        } catch (OutOfMemoryError e) {
            // tileOverlay was already set to null, so after this failure it stays null and the
            // visibility code skips it.
            Log.e(TAG, "addTileOverlay memory issue", e);
        }

        //Check if we have ground overlay already on disk
        if (hasGroundOverlay) {
            try {
                if (groundOverlay != null) {
                    groundOverlay.remove();
                    groundOverlay = null;
                }
                // The image is read from the configured path and stretched over the configured
                // bounds.
                groundOverlay = map.addGroundOverlay(
                        new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromPath(configuration.getGroundOverlayPath(context)))
                                .positionFromBounds(configuration.getGroundOverlayLatLngBounds()));
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "addGroundOverlay memory issue", e);
            } catch (Exception e) {
                // Other failures, such as a missing or unreadable image, are printed and leave
                // groundOverlay null.
                e.printStackTrace();
            }
        } else if (groundOverlay != null) {
            // The image is no longer on disk, so a ground overlay left from a previous init is
            // removed.
            groundOverlay.remove();
            groundOverlay = null;
        }
        updateMode(zoom);
        updateOverlayVisibility();
    }

    private boolean hasGroundOverlay() {
        //If we have the ground overlay image on disk
        File groundOverlay = new File(configuration.getGroundOverlayPath(context));
        boolean hasGroundOverlay = groundOverlay.exists();
        // Logged at error level on every call, including calls from SavedState.
        Log.e(TAG, "hasGroundOverlay:" + hasGroundOverlay);
        return hasGroundOverlay;
    }

    private void updateMode(float zoom) {
        previousMode = mode;
        //Zoom below the tile min zoom level shows the ground overlay
        if (zoom < minZoom) {
            mode = MODE.GroundOverlay;
        } else {
            mode = MODE.TileOverlay;
        }

    }

    public void onCameraChange(CameraPosition cameraPosition) {
        updateMode(cameraPosition.zoom);
        updateOverlayVisibility();
    }

    private void updateOverlayVisibility() {
        // Visibility is touched only on a mode change, so repeated camera moves within the same
        // range do nothing.
        if (mode != previousMode) {
            if (map != null) {
                switch (mode) {
                    case TileOverlay:
                        if (tileOverlay != null && !tileOverlay.isVisible()) {
                            tileOverlay.setVisible(true);
                        }
                        if (groundOverlay != null && groundOverlay.isVisible()) {
                            groundOverlay.setVisible(false);
                        }

                        break;
                    case GroundOverlay:
                        if (tileOverlay != null && tileOverlay.isVisible()) {
                            tileOverlay.setVisible(false);
                        }
                        if (groundOverlay != null && !groundOverlay.isVisible()) {
                            groundOverlay.setVisible(true);
                        }
                        break;
                    // None and Hybrid hide both overlays.
                    case None:
                    case Hybrid:
                    default:
                        if (tileOverlay != null && tileOverlay.isVisible()) {
                            tileOverlay.setVisible(false);
                        }
                        if (groundOverlay != null && groundOverlay.isVisible()) {
                            groundOverlay.setVisible(false);
                        }
                        break;
                }
            } else {
                Log.e(TAG, "GoogleMap is somehow null");
            }
        }
    }

    public Parcelable saveInstanceState() {
        // The snapshot copies the current fields; changes made to the manager afterwards are not
        // reflected in it.
        return new SavedState(this);
    }

    public void restoreInstanceState(Parcelable state) {
        // The cast throws ClassCastException for any Parcelable other than SavedState; the overlay
        // objects themselves are left as they are.
        SavedState savedState = (SavedState) state;
        this.previousMode = savedState.previousMode;
        this.mode = savedState.mode;
        this.maxZoom = savedState.maxZoom;
        this.minZoom = savedState.minZoom;
        this.configuration = savedState.configuration;
    }

    public static class SavedState implements Parcelable {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private MODE previousMode;
        private MODE mode;
        private boolean overlayVisible;
        private boolean hasGroundOverlay;
        private int maxZoom;
        private int minZoom;
        private MapConfiguration configuration;

        private SavedState(ProOverlayManager proOverlayManager) {
            this.previousMode = proOverlayManager.previousMode;
            this.mode = proOverlayManager.mode;
            // The ground overlay file is checked again at save time rather than taken from init.
            this.hasGroundOverlay = proOverlayManager.hasGroundOverlay();
            this.maxZoom = proOverlayManager.maxZoom;
            this.minZoom = proOverlayManager.minZoom;
            this.configuration = proOverlayManager.configuration;
        }

        private SavedState(Parcel in) {
            // Modes are stored as enum ordinals, so reordering MODE constants changes what stored
            // values mean.
            previousMode = MODE.values()[in.readInt()];
            mode = MODE.values()[in.readInt()];
            // Fields must be read in exactly the order writeToParcel writes them: previousMode,
            // mode, hasGroundOverlay, maxZoom, minZoom, overlayVisible, configuration.
            hasGroundOverlay = in.readInt() == 1;

            maxZoom = in.readInt();
            minZoom = in.readInt();
            overlayVisible = in.readInt() == 1;
            configuration = in.readParcelable(MapConfiguration.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // Ordinals are written here and mapped back through MODE.values() when read.
            dest.writeInt(previousMode.ordinal());
            dest.writeInt(mode.ordinal());
            dest.writeInt(hasGroundOverlay ? 1 : 0);
            dest.writeInt(maxZoom);
            dest.writeInt(minZoom);
            dest.writeInt(overlayVisible ? 1 : 0);
            // configuration is written as a nested Parcelable and read back with
            // MapConfiguration's class loader.
            dest.writeParcelable(configuration, flags);
        }
    }
}
