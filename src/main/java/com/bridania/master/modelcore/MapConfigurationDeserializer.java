package com.bridania.master.modelcore;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * This class' main purpose is to parse out the JSON map configuration info and return it
 * as a list of {@link MapConfiguration} objects
 */
public class MapConfigurationDeserializer {
    private static final String LOG_TAG = MapConfigurationDeserializer.class.getSimpleName();

    /**
     * Parses the array of maps configuration from JSON into an array of {@link MapConfiguration} objects
     * @param mapConfigJson the string of the entire maps JSON
     * @return List<{@link MapConfiguration}> the list of map configs we have been parsed
     */
    public List<MapConfiguration> parseMapConfigJson(String mapConfigJson) {
        List<MapConfiguration> mapConfigList = new ArrayList<MapConfiguration>();

        // Any failure, such as a missing required key, ends parsing. The list then holds only the
        // maps parsed before the failing entry.
        try {
            // the map configuration is read from the "iOS" key
            JSONObject androidObject = new JSONObject(mapConfigJson).getJSONObject("iOS");
            JSONArray mapsArray = androidObject.getJSONArray("maps");

            for (int i=0; i<mapsArray.length(); i++) {
                MapConfiguration mapConfig = new MapConfiguration();

                JSONObject mapObject = mapsArray.getJSONObject(i);
                int appId = mapObject.getInt("app_id");
                String mapKey = mapObject.getString("identifier");
                String displayName = mapObject.getString("display_name");
                String mapType = mapObject.getString("map_type");

                long initialZoom = mapObject.getLong("initial_zoom");
                long maxZoom = mapObject.getLong("max_zoom");
                long minZoom = mapObject.getLong("min_zoom");
                String updateKey = mapObject.getString("map_type");

                // Required. An entry without it aborts the loop like other missing keys.
                int initialVersionNumber = mapObject.getInt("MapVersionNumber");

                // isNull is true for an absent key or an explicit JSON null; either way the image
                // folder is left unset.
                if (!mapObject.isNull("asset_url")) {
                    String fileUrl = mapObject.getString("asset_url");
                    mapConfig.setImageResourceFolder(getSeededFileName(fileUrl));
                }

                // The id is the last hyphen-separated part of the identifier: "festival-map-3"
                // gives id 3 and sort order 3, with local key "festival_map_3". A non-numeric tail
                // throws and ends parsing.
                String[] keySplitter = mapKey.split("-");
                int id = Integer.parseInt(keySplitter[keySplitter.length - 1]);

                // Every type except "basic" must carry a coordinates object with all four corners.
                if (!mapType.equals("basic")) {
                    JSONObject coordinates = mapObject.getJSONObject("coordinates");

                    double neLat = coordinates.getDouble("ne_lat");
                    double neLon = coordinates.getDouble("ne_lon");
                    double swLat = coordinates.getDouble("sw_lat");
                    double swLon = coordinates.getDouble("sw_lon");
                    mapConfig.setNELat(neLat);
                    mapConfig.setNELon(neLon);
                    mapConfig.setSWLat(swLat);
                    mapConfig.setSWLon(swLon);
                }

                // Named types are checked before kml_url, so a "gps" entry with kml_url gets 1 and
                // no KML URL is stored. A "category" entry with kml_url gets 6. Unlisted types
                // without kml_url stay 0.
                int typekey = 0;
                if (mapType.equals("gps")) {
                    typekey = 1;
                } else if (mapType.equals("parking")) {
                    typekey = 2;
                } else if (mapType.equals("friend_finder")) {
                    typekey = 3;
                } else if (mapType.equals("roadtrip")){
                    typekey = 4;
                } else if (mapType.equals("employee")){
                    typekey = 5;
                } else if (!mapObject.isNull("kml_url")) {
                    typekey = 6;
                    mapConfig.setKmlUrls(mapObject.getString("kml_url"));
                } else if (mapType.equals("category")){
                    typekey = 1001;
                }

                // The grouping flag is set only when present and non-null.
                if (!mapObject.isNull("pinGroupingEnabled")) {
                    mapConfig.setIsPinGroupingEnabled(mapObject.getBoolean("pinGroupingEnabled"));
                }

                mapConfig.setId(id);
                mapConfig.setAppId(appId);
                mapConfig.setTypeKey(typekey);
                mapConfig.setSortOrder(id);
                mapConfig.setLocalKey(mapKey.replace("-", "_"));
                mapConfig.setInitialZoom(initialZoom);
                mapConfig.setMaxZoom(maxZoom);
                mapConfig.setMinZoom(minZoom);
                mapConfig.setDisplayName(displayName);
                mapConfig.setUpdateKey(updateKey);
                mapConfig.setInitialVersionNumber(initialVersionNumber);


                mapConfigList.add(mapConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapConfigList;
    }

    /**
     * Gets the folder name for a map given a url as an identifier for the map
     * @param urlString the url we are supposed to get the folder name for, ending in a file name such as a .zip
     * @return String the last path segment without ".zip"
     */
    public String getSeededFileName(String urlString) {
        // split drops trailing empty strings, so "a/b/" yields "b". An empty string yields an
        // empty name.
        String[] splitter = urlString.split("/");
        String fileName = splitter[splitter.length - 1];

        try {
            // Removes every ".zip" occurrence, not only a trailing one: "a/b/festival.zip" gives
            // "festival".
            return fileName.replace(".zip", "");
        } catch (Exception e) {
            e.printStackTrace();
            return fileName;
        }
    }

    public boolean isLocalized() {
        return PreferencesFactory.getActiveAppPreferences().isLocalizedPackage();
    }
}
