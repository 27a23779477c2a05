/*
 * Models a parking lot from the Parking table and presents it through ProfileModel. The anonymous
 * loader fills one field from each of the eight declared columns; the profile getters map about to
 * the description and address to the location, and report no links.
 * ModelQueries.getSpecificParking lists lots by type id, and getTypeId links a lot back to
 * ParkingTypes.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;
import com.bridania.master.profile.ProfileModel;

/**
 * A parking lot, with its type and its status ("0%" closed, "1%" open, any other value full).
 */
public class Parking extends Model implements ProfileModel {

    public static final TableLoader LOADER = new TableLoader(ModelType.PARKING, "Parking",
            "ParkingId INTEGER PRIMARY KEY,Name TEXT,Lat REAL,Lon REAL,Status TEXT,Location TEXT,Description TEXT,"
                    + "ParkingTypeId INTEGER") {
        @Override
        public Model loadModel(Cursor c) {
            Parking parking = new Parking();
            parking.id = readLong(c, "ParkingId");
            parking.name = readString(c, "Name");
            parking.lat = readDouble(c, "Lat");
            parking.lon = readDouble(c, "Lon");
            // Status is kept as the raw text; nothing in this class interprets the codes.
            parking.status = readString(c, "Status");
            parking.location = readString(c, "Location");
            parking.description = readString(c, "Description");
            parking.typeId = readLong(c, "ParkingTypeId");
            return parking;
        }
    };

    private long id, typeId;
    private String name, status, location, description;
    private double lat, lon;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING;
    }

    @Override
    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getStatus() {
        return status;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public long getTypeId() {
        return typeId;
    }

    /**
     * getAbout and getDescription return the same field, as do getAddress and getLocation, so
     * changing the source of one changes both.
     */
    @Override
    public String getAbout() {
        return description;
    }

    @Override
    public String getAddress() {
        return location;
    }

    /**
     * This and every link getter below return null, so ProfileModel callers get no Facebook,
     * Instagram, SoundCloud, Spotify, Twitter, video or website link for parking.
     */
    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }
}
