package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

/**
 * A point of interest on the map: a vendor, a bar, a first-aid tent.
 */
public class POI extends Model {

    public static final TableLoader LOADER = new TableLoader(ModelType.POI, "POI",
            "PoiId INTEGER PRIMARY KEY,Name TEXT,Description TEXT,BigImageUrl TEXT,Website TEXT,Twitter TEXT,"
                    + "Latitude REAL,Longitude REAL,MapPinTypeId INTEGER,AvgRating REAL,IsFeatured BOOLEAN,"
                    + "MapPinWebsite TEXT,Facebook TEXT,Instagram TEXT,IsFavorited BOOLEAN,LikedTime TEXT,IsDirty BOOLEAN,"
                    + "SortOrder INTEGER") {
        @Override
        public Model loadModel(Cursor c) {
            POI poi = new POI();
            poi.id = readLong(c, "PoiId");
            poi.name = readString(c, "Name");
            poi.description = readString(c, "Description");
            poi.bigImageUrl = readString(c, "BigImageUrl");
            poi.website = readString(c, "Website");
            poi.twitter = readString(c, "Twitter");
            poi.latitude = readDouble(c, "Latitude");
            poi.longitude = readDouble(c, "Longitude");
            return poi;
        }
    };

    private long id;
    private String name, description, bigImageUrl, website, twitter;
    private double latitude, longitude;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.POI;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * The Twitter handle, without "@".
     */
    public String getTwitter() {
        return twitter;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
