/*
 * Builds the parking layer of a Google Map: one pin category per parking type, with one marker per
 * located parking and an icon that shows its status. loadData asks the app database for every
 * parking type and that type's parking ids, and loads each Parking through ModelCore. It files the
 * resulting pins in the inherited categoryPins map under the type name, and records a
 * CategoryContainer and the name in categoryContainers and categories. addAllCategoryPinsToMap
 * later turns the pins returned by getCategoryPins(false) into hidden markers. Their icons are
 * shared through the inherited iconBitmapDescriptors cache.
 */
package com.bridania.master.map.pro.parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ProParkingMapPinManager extends ProPinManager {

    private static final String logTag = ProParkingMapPinManager.class.getSimpleName();

    public ProParkingMapPinManager(Context context, MapConfiguration config, GoogleMap gMap, boolean showLabel, long dataVer) {
        super(context, config, gMap, showLabel, true, new ArrayList<ProPin>(), dataVer);
    }

    @Override
    public void loadData() {
        resetData();

        ModelCore core = ModelCore.getCore();
        List<ParkingTypes> parkingTypes = ModelQueries.getAllParkingTypes(DatabaseFactory.getAppDatabase());
        // Every type yields a category, even one with no usable parkings, because the container,
        // name and possibly empty list are added after the inner loop whatever it found.
        for (ParkingTypes parkingType : parkingTypes) {
            List<ProPin> categoryPinsList = new ArrayList<ProPin>();
            CategoryContainer categoryContainer = new CategoryContainer(parkingType.getName(), getPinColorBasedOnTypeId(parkingType));
            List<Long> parkingIds = ModelQueries.getSpecificParking(DatabaseFactory.getAppDatabase(), parkingType.getId());

            // A null or empty id list leaves this type's pin list empty.
            if (parkingIds != null && parkingIds.size() > 0) {
                for (long parkingId: parkingIds) {
                    Parking parking = null;

                    // A failing model request skips only that parking; the other ids of the type
                    // are still processed.
                    try {
                        parking = (Parking) core.requestModel(Model.ModelType.PARKING, parkingId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    ProPin pin = new ProPin();
                    pin.model = parking;

                    if (parking == null) {
                        Log.e(logTag, "PARKING PIN MODEL NULL");
                        continue;
                    }

                    pin.title = parking.getName();
                    pin.latLng = new LatLng(parking.getLat(), parking.getLon());
                    pin.pinColor = getPinColorBasedOnTypeId(parkingType);

                    // A coordinate of exactly 0 counts as no location, and either one is enough to
                    // drop the pin. For example, lat 0 with lon 12.5 is excluded just like 0,0.
                    if (parking.getLat() != 0 && parking.getLon() != 0) {

                        // contains compares pins with ProPin.equals, so what counts as a duplicate
                        // depends on that method.
                        if (!categoryPinsList.contains(pin)) {
                            categoryPinsList.add(pin);
                        }
                    }
                }
            }

            categoryContainers.add(categoryContainer);
            categories.add(parkingType.getName());
            // The map is keyed by type name, so a later type with the same name replaces the
            // earlier list, while categories then holds that name twice.
            categoryPins.put(parkingType.getName(), categoryPinsList);
        }
    }

    @Override
    protected void addAllCategoryPinsToMap() {
        List<ProPin> displayedPins = getCategoryPins(false);
        for(ProPin proPin :displayedPins) {
            MarkerOptions mo = new MarkerOptions().snippet(proPin.snippet).position(proPin.latLng);

            // A null or empty title becomes a single space.
            String title = (proPin.title != null && !"".equalsIgnoreCase(proPin.title))?proPin.title:" ";
            mo.title(title);
            // Every marker is added hidden; nothing here makes it visible.
            mo.visible(false);

            Parking parkingModel = (proPin.model != null) ? (Parking) proPin.model : null ;
            int iconKey = -1;
            if(parkingModel != null) {
                String parkingName = parkingModel.getName();
                String status = parkingModel.getStatus();
                // For example, a parking "Lot A" with status "1%" and colour -65536 gives the
                // string "Lot A_1%_-65536", whose hashCode is the cache key.
                String parkingStatus = parkingName+ "_" + status + "_" + proPin.pinColor;
                iconKey = parkingStatus.hashCode();
            }

            BitmapDescriptor icon;
            // Icons are cached by the hash of name + "_" + status + "_" + pin colour, so pins with
            // the same name, status and colour share one descriptor. -1 marks a pin with no model,
            // which gets the plain car icon.
            if(iconBitmapDescriptors.indexOfKey(iconKey) >= 0) {
                icon = iconBitmapDescriptors.get(iconKey);
            } else {
                // Pins without a model get the car drawable, and parkingIcon stays null for them.
                Bitmap pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), (iconKey == -1)? R.drawable.parking_map_car_ic : R.drawable.parking_map_pin);
                Bitmap parkingIcon = null;
                if (iconKey != -1 && getParkingIconDrawableForStatus(parkingModel) != -1) {
                    parkingIcon = BitmapFactory.decodeResource(mContext.getResources(), getParkingIconDrawableForStatus(parkingModel));
                }

                Bitmap compositeBMP = createPinComposite(pinBitmap, proPin.pinColor, parkingIcon, -1, null, -1);

                icon = BitmapDescriptorFactory.fromBitmap(compositeBMP);

                iconBitmapDescriptors.put(iconKey, icon);
                // Only the descriptor is cached; the decoded and composite bitmaps are recycled
                // once fromBitmap has produced it.
                pinBitmap.recycle();
                compositeBMP.recycle();
                if(parkingIcon != null){
                    parkingIcon.recycle();
                }
            }

            mo.icon(icon);

            // An OutOfMemoryError for one marker leaves that pin's marker unset, and the loop goes
            // on with the next pin.
            try {
                proPin.marker = mGMap.addMarker(mo);
            } catch (OutOfMemoryError e) {
                Log.e(logTag, "ProFestMapPinManager addMarker memory issue", e);
                Crashlytics.log("ProFestMapPinManager addMarker memory issue");
            }
        }
    }

    /**
     * Status mapping: null or "0%" gives the closed icon, "1%" gives the open pin, and any other
     * value, such as "50%", gives the full pin. The comparisons ignore case. parkingModel must be
     * non-null; the caller only reaches this when the pin has a model.
     */
    public static int getParkingIconDrawableForStatus(Parking parkingModel) {
        final String status = parkingModel.getStatus();
        if(status == null || status.equalsIgnoreCase("0%")) {
            return R.drawable.closed_pin_ic;
        }else if(status.equalsIgnoreCase("1%")) {
            return R.drawable.parking_map_pin_open;
        } else {
            return R.drawable.parking_map_pin_full;
        }
    }

    /**
     * A non-null colour string is parsed with Color.parseColor, which throws
     * IllegalArgumentException for text it cannot parse. A null colour falls back to the base
     * class colour for category id 0.
     */
    protected int getPinColorBasedOnTypeId(ParkingTypes parkingTypes){
        if (parkingTypes.getColor() != null) {
            return Color.parseColor(parkingTypes.getColor());
        }

        return getPinColorBasedOnCategoryId(0L);
    }
}
