/*
 * Shows a Google map, lays the active app's ProFest map configuration over it, and adds the pins
 * of two pin managers. onCreate picks the configuration and asks for the map asynchronously.
 * onMapReady then sets the camera, starts the overlay manager, requests the image archive, loads
 * the pins and, last, jumps to the requested model. The archive is unpacked in
 * processOnWorkerThread, which this activity supplies to the Downloader as its Postprocessor; on
 * success, downloadFinished initialises the overlay again at the current zoom. Info-window taps,
 * the requested-model search and the category dialog all walk the shared pinManagers list.
 */
package com.bridania.master.map;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.parking.ProParkingMapPinManager;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.MapPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The festival map. Extras: "ModelType" and "ModelId" of a model to show, "show_location",
 * "show_parking_map", "disable_main_menu".
 *
 * Over the base map lies the festival's own map (the active ProFest configuration), whose images
 * are downloaded as one archive and unpacked into its folder; then come the pins of the POIs and
 * stages and of the parking lots, by category as MapPreferences keep them. A pin's label opens
 * its screen.
 */
public class MapTabActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener, Downloader.PersistentDownloadListener, Downloader.Postprocessor {
    /**
     * Keys read by onCreate and showRequestedModel; EXTRA_MODEL_ID also serves as the extra key
     * when a parking pin opens ParkingDetailActivity.
     */
    public static final String EXTRA_MODEL_TYPE = "ModelType";
    public static final String EXTRA_MODEL_ID = "ModelId";
    public static final String EXTRA_SHOW_LOCATION = "show_location";
    public static final String EXTRA_SHOW_PARKING_MAP = "show_parking_map";
    public static final String EXTRA_DISABLE_MAIN_MENU = "disable_main_menu";

    private static final String TAG = MapTabActivity.class.getSimpleName();
    /**
     * The Bundle key for the overlay manager's state, so the state survives recreation of the
     * activity.
     */
    private static final String STATE_OVERLAY = "pro_overlay";
    /**
     * The zoom used when the map centres on a requested model.
     */
    private static final float LOCATION_ZOOM = 17;
    /**
     * The request code that onRequestPermissionsResult matches.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Null until onMapReady; downloadFinished uses it without a check because the download is only
     * requested after it is set.
     */
    private GoogleMap map;
    /**
     * Null when the active app has no ProFest map, and then no overlay or download is set up.
     */
    private MapConfiguration configuration;
    private ProOverlayManager overlayManager;
    /**
     * Kept from onCreate until onMapReady creates the overlay manager, because the manager cannot
     * exist before the map is ready.
     */
    private Parcelable overlayState;
    private Downloader downloader;
    /**
     * Filled in onMapReady, parking last; lookups walk the list in this order.
     */
    private final List<ProPinManager> pinManagers = new ArrayList<ProPinManager>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_tab_activity);
        setTitle(R.string.map_title);
        if (getIntent().getBooleanExtra(EXTRA_DISABLE_MAIN_MENU, false)) {
            setDrawerAllEnabled(false);
        }
        if (savedInstanceState != null) {
            overlayState = savedInstanceState.getParcelable(STATE_OVERLAY);
        }

        // Only the first ProFest configuration, in sort order, is used; any later ones are
        // ignored.
        for (MapConfiguration candidate : MapConfiguration.LOADER.loadAllActive()) {
            if (candidate.getConfigurationType() == MapConfiguration.ConfigurationType.ProFest) {
                configuration = candidate;
                break;
            }
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
        // When the activity is recreated, the fragment manager brings back the map fragment, so a
        // new one is added only when none is found.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraChangeListener(this);
        map.setOnInfoWindowClickListener(this);
        // Without the permission, the location layer stays off until onRequestPermissionsResult
        // turns it on.
        if (PermissionsManager.isLocationPermissionGranted(this)) {
            map.setMyLocationEnabled(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }

        if (configuration != null) {
            // The map starts at the centre of the overlay bounds, at the configured initial zoom.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(configuration.getGroundOverlayLatLngBounds().getCenter(), configuration.getInitialZoom()));
            overlayManager = new ProOverlayManager(this, getAssets(), configuration, map);
            if (overlayState != null) {
                overlayManager.restoreInstanceState(overlayState);
            }
            // The first init uses whatever images are already in the folder; downloadFinished runs
            // init again once the new archive is unpacked.
            overlayManager.init(map.getCameraPosition().zoom);
            // Brings the map's images (again, so a newer archive shows), then shows them.
            downloader = new Downloader(this, this, this);
            // The archive URL is the map-assets base URL, then the folder name, then .zip; a
            // folder named fest gives the base URL followed by fest.zip.
            downloader.requestPersistentDownload(PreferencesFactory.getGlobalPreferences().getMapAssetsUrl()
                    + configuration.getImageResourceFolder() + ".zip");
        }

        // The data version, 0 when it was never stored, is passed to both pin managers.
        long dataVersion = getSharedPreferences("BACKGROUND_PREFS", MODE_PRIVATE).getLong("LAST_UPDATE", 0);
        pinManagers.add(new ProPinManager(this, configuration, map, true, true, new ArrayList<ProPin>(), dataVersion));
        pinManagers.add(new ProParkingMapPinManager(this, configuration, map, true, dataVersion));
        // Every manager loads its data and places its pins before showRequestedModel searches
        // them.
        for (ProPinManager pinManager : pinManagers) {
            pinManager.loadData();
            pinManager.addPinsToMap();
        }
        showRequestedModel();
    }

    /**
     * Centres the map on the pin of the model the caller asked for, shown with its label open. A
     * model without a pin (no coordinates) leaves the map as it is.
     */
    private void showRequestedModel() {
        Intent intent = getIntent();
        Model.ModelType type = null;
        // The parking flag takes precedence over show_location. With neither flag set, type stays
        // null.
        if (intent.getBooleanExtra(EXTRA_SHOW_PARKING_MAP, false)) {
            type = Model.ModelType.PARKING;
        } else if (intent.getBooleanExtra(EXTRA_SHOW_LOCATION, false)) {
            String modelType = intent.getStringExtra(EXTRA_MODEL_TYPE);
            // Only the strings POI and Stage are recognised; any other value leaves type null.
            type = "POI".equals(modelType) ? Model.ModelType.POI : "Stage".equals(modelType) ? Model.ModelType.STAGE : null;
        }
        // -1 when the caller gave no id.
        long id = intent.getLongExtra(EXTRA_MODEL_ID, -1);
        for (ProPinManager pinManager : pinManagers) {
            for (ProPin pin : pinManager.getMapPins()) {
                // Matches on both model type and id; the first match, in the order of the
                // managers, wins.
                if (pin.model != null && pin.model.getModelType() == type && pin.model.getId() == id) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pin.latLng, LOCATION_ZOOM));
                    // The marker is made visible first, even if its category is switched off, and
                    // then its label is opened.
                    pin.marker.setVisible(true);
                    pin.marker.showInfoWindow();
                    return;
                }
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (overlayManager != null) {
            overlayManager.onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        for (ProPinManager pinManager : pinManagers) {
            for (ProPin pin : pinManager.getMapPins()) {
                // Markers are compared by identity to find the pin that owns the tapped one; pins
                // without a model open nothing.
                if (pin.marker == marker && pin.model != null) {
                    openPin(pin.model);
                    return;
                }
            }
        }
    }

    private void openPin(Model model) {
        switch (model.getModelType()) {
            case PARKING:
                startActivity(new Intent(this, ParkingDetailActivity.class).putExtra(EXTRA_MODEL_ID, model.getId()));
                break;
            case POI:
                startActivity(POIDetailActivity.createPOIIntent(this, model.getId()));
                break;
            case STAGE:
                startActivity(new Intent(this, StageActivity.class).putExtra(StageActivity.EXTRA_STAGE_ID, model.getId()));
                break;
            // Any other model type opens nothing.
            default:
                break;
        }
    }

    /**
     * Unpacks the downloaded archive of the map's images into the maps' folder.
     */
    @Override
    public Object processOnWorkerThread(String url) {
        ZipInputStream zip = null;
        try {
            // Opens the file the Downloader saved for this URL.
            zip = new ZipInputStream(new FileInputStream(downloader.urlToFile(url)));
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are taken as relative to the maps folder, so an entry
                // fest/overlay.png lands at the path getGroundOverlayPath gives for the folder
                // fest.
                File file = new File(configuration.getFolder(this), entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry can come before its folder entry, so the parent folders are created
                // for each file.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                int count;
                while ((count = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // Each output file is closed once its entry is fully copied, before the next entry
                // is read.
                Utils.close(out);
            }
            // true once every entry is written; downloadFinished acts only on Boolean.TRUE.
            return true;
        } catch (IOException e) {
            // Any read or write error ends the unpacking and returns false, so the overlay is not
            // initialised again.
            Log.e(TAG, "Map images not unpacked", e);
            return false;
        } finally {
            Utils.close(zip);
        }
    }

    @Override
    public void downloadFinished(String url, Object result) {
        // After a successful unpack, the overlay is initialised again at the current zoom so the
        // new images show; a failed unpack changes nothing.
        if (Boolean.TRUE.equals(result) && overlayManager != null) {
            overlayManager.init(map.getCameraPosition().zoom);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the location layer on only when this request's answer left the permission granted.
        if (requestCode == REQUEST_LOCATION && map != null && PermissionsManager.isLocationPermissionGranted(this)) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map_pins) {
            showPinCategories();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user show or hide each category of pins; MapPreferences keep the choice.
     */
    private void showPinCategories() {
        // Final, so the click listener can turn a row index back into its category name.
        final MapPreferences preferences = PreferencesFactory.getActiveMapPreferences();
        final List<String> names = new ArrayList<String>();
        for (ProPinManager pinManager : pinManagers) {
            for (ProPinManager.CategoryContainer category : pinManager.getCategories()) {
                names.add(category.name);
            }
        }
        // The initial ticks come from the preferences, one per name; for example, names Food and
        // Bars with Bars switched off give true, false.
        boolean[] shown = new boolean[names.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = preferences.pinCategoryEnabled(names.get(i));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.map_pins_dialog_title)
                .setMultiChoiceItems(names.toArray(new String[0]), shown, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each tick is saved at once and every manager refreshes its pins, so the
                        // Done button only closes the dialog.
                        preferences.setPinCategoryEnabled(names.get(which), isChecked);
                        for (ProPinManager pinManager : pinManagers) {
                            pinManager.updatePinVisibility();
                        }
                    }
                })
                .setPositiveButton(R.string.map_pins_dialog_done, null)
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (overlayManager != null) {
            // Without an overlay manager nothing is saved, so onCreate finds no overlay state the
            // next time.
            outState.putParcelable(STATE_OVERLAY, overlayManager.saveInstanceState());
        }
    }

    @Override
    protected void onDestroy() {
        if (downloader != null) {
            // The Downloader exists only after onMapReady has found a ProFest map; otherwise there
            // is nothing to stop.
            downloader.shutdown();
        }
        super.onDestroy();
    }
}
