package com.bridania.master.map.pro.pin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.MapPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A layer of pins on the map, in named categories that the user shows or hides (MapPreferences).
 * This layer holds the festival's POIs, one category per map pin type in its marker colour, and
 * its stages in one category; subclasses load other pins. Markers go on the map hidden and are
 * then shown by category.
 */
public class ProPinManager {

    protected final Context mContext;
    protected final MapConfiguration configuration;
    protected final GoogleMap mGMap;
    /**
     * Whether a pin's marker carries its title, which a tap on it shows.
     */
    protected final boolean showLabel;
    /**
     * Whether the categories follow the user's MapPreferences; otherwise every pin is shown.
     */
    protected final boolean filterCategories;
    /**
     * The pins that are on the map, filled by addPinsToMap, so the owner can find a marker's pin.
     */
    protected final List<ProPin> mapPins;
    /**
     * The version of the festival data the pins were made from.
     */
    protected final long dataVersion;

    protected final List<CategoryContainer> categoryContainers = new ArrayList<CategoryContainer>();
    protected final List<String> categories = new ArrayList<String>();
    protected final Map<String, List<ProPin>> categoryPins = new HashMap<String, List<ProPin>>();
    /**
     * Marker icons already made, by a key of the subclass's choosing.
     */
    protected final SparseArray<BitmapDescriptor> iconBitmapDescriptors = new SparseArray<BitmapDescriptor>();

    /**
     * A category of pins: its name (the key of its MapPreferences flag) and colour.
     */
    public static class CategoryContainer {
        public final String name;
        public final int color;

        public CategoryContainer(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }

    public ProPinManager(Context context, MapConfiguration config, GoogleMap gMap, boolean showLabel,
                         boolean filterCategories, List<ProPin> mapPins, long dataVer) {
        this.mContext = context;
        this.configuration = config;
        this.mGMap = gMap;
        this.showLabel = showLabel;
        this.filterCategories = filterCategories;
        this.mapPins = mapPins;
        this.dataVersion = dataVer;
    }

    /**
     * Builds the categories and their pins: a POI or stage without coordinates gets no pin.
     */
    public void loadData() {
        resetData();
        Database db = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();
        for (MapPinTypes type : ModelQueries.getAllMapPinTypes(db)) {
            int color = TextUtils.isEmpty(type.getMarkerImageColor())
                    ? getPinColorBasedOnCategoryId(type.getMapPinCategoryId()) : Color.parseColor(type.getMarkerImageColor());
            List<ProPin> pins = new ArrayList<ProPin>();
            for (long poiId : ModelQueries.getPOIsByType(db, type.getId())) {
                try {
                    POI poi = (POI) core.requestModel(Model.ModelType.POI, poiId);
                    addPin(pins, poi, poi.getName(), new LatLng(poi.getLatitude(), poi.getLongitude()), color);
                } catch (ModelCore.ModelNotFoundException e) {
                    e.printStackTrace();
                }
            }
            addCategory(type.getName(), color, pins);
        }

        int stageColor = getPinColorBasedOnCategoryId(0L);
        List<ProPin> stagePins = new ArrayList<ProPin>();
        for (long stageId : ModelQueries.getAllStages(db)) {
            try {
                Stage stage = (Stage) core.requestModel(Model.ModelType.STAGE, stageId);
                addPin(stagePins, stage, stage.getName(), stage.getLatLng(), stageColor);
            } catch (ModelCore.ModelNotFoundException e) {
                e.printStackTrace();
            }
        }
        addCategory(mContext.getString(R.string.stages_title), stageColor, stagePins);
    }

    private void addPin(List<ProPin> pins, Model model, String title, LatLng latLng, int color) {
        if (latLng.latitude == 0 || latLng.longitude == 0) {
            return;
        }
        ProPin pin = new ProPin();
        pin.model = model;
        pin.title = title;
        pin.latLng = latLng;
        pin.pinColor = color;
        pins.add(pin);
    }

    private void addCategory(String name, int color, List<ProPin> pins) {
        categoryContainers.add(new CategoryContainer(name, color));
        categories.add(name);
        categoryPins.put(name, pins);
    }

    /**
     * Takes this layer's markers off the map and forgets its categories and pins.
     */
    public void resetData() {
        for (ProPin pin : getCategoryPins(false)) {
            if (pin.marker != null) {
                pin.marker.remove();
                pin.marker = null;
            }
        }
        mapPins.clear();
        categoryContainers.clear();
        categories.clear();
        categoryPins.clear();
    }

    /**
     * Puts the loaded pins on the map, then shows the categories the user keeps shown.
     */
    public void addPinsToMap() {
        addAllCategoryPinsToMap();
        for (ProPin pin : getCategoryPins(false)) {
            if (pin.marker != null) {
                mapPins.add(pin);
            }
        }
        updatePinVisibility();
    }

    /**
     * Adds a hidden marker for each pin, in the default pin tinted with the pin's colour.
     */
    protected void addAllCategoryPinsToMap() {
        for (ProPin pin : getCategoryPins(false)) {
            BitmapDescriptor icon = iconBitmapDescriptors.get(pin.pinColor);
            if (icon == null) {
                Bitmap pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin);
                icon = BitmapDescriptorFactory.fromBitmap(createPinComposite(pinBitmap, pin.pinColor, null, -1, null, -1));
                iconBitmapDescriptors.put(pin.pinColor, icon);
            }
            pin.marker = mGMap.addMarker(new MarkerOptions().position(pin.latLng).title(showLabel ? pin.title : null)
                    .snippet(pin.snippet).icon(icon).visible(false));
        }
    }

    /**
     * Shows the pins of each category as MapPreferences keep it, or all of them when this layer
     * does not filter.
     */
    public void updatePinVisibility() {
        MapPreferences preferences = PreferencesFactory.getActiveMapPreferences();
        for (String category : categories) {
            boolean shown = !filterCategories || preferences.pinCategoryEnabled(category);
            for (ProPin pin : categoryPins.get(category)) {
                if (pin.marker != null) {
                    pin.marker.setVisible(shown);
                }
            }
        }
    }

    public List<ProPin> getMapPins() {
        return mapPins;
    }

    public List<CategoryContainer> getCategories() {
        return categoryContainers;
    }

    /**
     * The pins of every category, or only of those MapPreferences keep shown.
     */
    protected List<ProPin> getCategoryPins(boolean shownOnly) {
        MapPreferences preferences = PreferencesFactory.getActiveMapPreferences();
        List<ProPin> pins = new ArrayList<ProPin>();
        for (String category : categories) {
            if (!shownOnly || preferences.pinCategoryEnabled(category)) {
                pins.addAll(categoryPins.get(category));
            }
        }
        return pins;
    }

    /**
     * The pin image tinted with the colour, with the symbol drawn over it (centred along an axis
     * whose place is -1) in the symbol colour ("#RRGGBB") when one is given.
     */
    protected Bitmap createPinComposite(Bitmap pin, int pinColor, Bitmap symbol, int symbolX, String symbolColor, int symbolY) {
        Bitmap composite = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);
        Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinPaint.setColorFilter(new PorterDuffColorFilter(pinColor, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(pin, 0, 0, pinPaint);
        if (symbol != null) {
            Paint symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (symbolColor != null) {
                symbolPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(symbolColor), PorterDuff.Mode.SRC_IN));
            }
            int x = symbolX == -1 ? (pin.getWidth() - symbol.getWidth()) / 2 : symbolX;
            int y = symbolY == -1 ? (pin.getHeight() - symbol.getHeight()) / 2 : symbolY;
            canvas.drawBitmap(symbol, x, y, symbolPaint);
        }
        return composite;
    }

    /**
     * The colour of the map pin category, or the default pin colour when it has none.
     */
    protected int getPinColorBasedOnCategoryId(long categoryId) {
        String color = ModelQueries.getMapPinCategoryColor(DatabaseFactory.getAppDatabase(), categoryId);
        return TextUtils.isEmpty(color) ? ContextCompat.getColor(mContext, R.color.map_pin_default) : Color.parseColor(color);
    }
}
