/*
 * Models a point of interest read from the POI table and gives it a title and image for discover
 * lists. POILoader, reached through its single LOADER, runs three discover queries and maps each
 * row through loadModel, which keeps eight of the eighteen declared columns. The class has no
 * setters, so every value comes from the loader.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

import java.util.ArrayList;

/**
 * A point of interest on the map: a vendor, a bar, a first-aid tent.
 */
public class POI extends Model implements DiscoverModel {

    public static final POILoader LOADER = new POILoader();

    /**
     * The map pin type, rating and featured flag are used in queries but never stored here;
     * ModelQueries.getPOITypeIdFromPOIId fetches the type id when it is needed.
     */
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

    @Override
    public String getDiscoverTitle() {
        return name;
    }

    @Override
    public String getDiscoverImageUrl() {
        // Discover uses the big image here, where News uses its small one.
        return bigImageUrl;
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

    public static class POILoader extends TableLoader {
        private POILoader() {
            super(ModelType.POI, "POI", "PoiId INTEGER PRIMARY KEY,Name TEXT,Description TEXT,BigImageUrl TEXT,"
                    + "Website TEXT,Twitter TEXT,Latitude REAL,Longitude REAL,MapPinTypeId INTEGER,AvgRating REAL,"
                    + "IsFeatured BOOLEAN,MapPinWebsite TEXT,Facebook TEXT,Instagram TEXT,IsFavorited BOOLEAN,"
                    + "LikedTime TEXT,IsDirty BOOLEAN,SortOrder INTEGER");
        }

        /**
         * The POIs whose map pin type is of the map pin category.
         */
        public ArrayList<POI> loadDiscoverPOICategories(String limit, boolean useLimit, long mapPinCategoryId) {
            // The join is needed because a POI row holds only a type id while the category lives
            // on the type; limit and useLimit go on to loadModels unchanged, with the category id
            // bound as the single argument.
            return loadModels("SELECT p.* FROM POI p JOIN MapPinTypes t ON t.MapPinTypeId = p.MapPinTypeId"
                    + " WHERE t.MapPinCategoryId = ? ORDER BY p.SortOrder", limit, useLimit, String.valueOf(mapPinCategoryId));
        }

        /**
         * The vendors (POIs of a reviewable type) with the best average rating first.
         */
        public ArrayList<POI> loadDiscoverHighestRatedVendors(String limit, boolean useLimit) {
            // Vendors are POIs whose type has IsReviewable = 1, the same flag
            // MapPinTypes.isReviewable exposes; POIs with a null AvgRating sort last, since SQLite
            // orders nulls lowest.
            return loadModels("SELECT p.* FROM POI p JOIN MapPinTypes t ON t.MapPinTypeId = p.MapPinTypeId"
                    + " WHERE t.IsReviewable = 1 ORDER BY p.AvgRating DESC", limit, useLimit);
        }

        public ArrayList<POI> loadDiscoverFeaturedVendors(String limit, boolean useLimit) {
            // No join here because IsFeatured sits on the POI row itself; the order follows
            // SortOrder rather than rating.
            return loadModels("SELECT * FROM POI WHERE IsFeatured = 1 ORDER BY SortOrder", limit, useLimit);
        }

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
    }
}
