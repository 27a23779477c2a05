/*
 * Maps rows of the StageAddress table to StageAddress objects and formats them as text. LOADER
 * copies the address columns and coordinates into a new object. createAddressLine1,
 * createAddressLine2 and toString build their lines through join, which drops blank parts.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

/**
 * The street address and position of a stage.
 */
public class StageAddress extends Model {

    public static final TableLoader LOADER = new TableLoader(ModelType.STAGE_ADDRESS, "StageAddress",
            "StageAddressId INTEGER PRIMARY KEY,StageId INTEGER,Address1 TEXT,Address2 TEXT,City TEXT,State TEXT,"
                    + "Zip TEXT,Country TEXT,Lat REAL,Long REAL") {
        @Override
        public Model loadModel(Cursor c) {
            StageAddress address = new StageAddress();
            address.id = readLong(c, "StageAddressId");
            address.address1 = readString(c, "Address1");
            address.address2 = readString(c, "Address2");
            address.city = readString(c, "City");
            address.state = readString(c, "State");
            address.zip = readString(c, "Zip");
            address.country = readString(c, "Country");
            // Lat and Long are read as doubles; the StageId column is not copied into the model.
            address.mLat = readDouble(c, "Lat");
            address.mLong = readDouble(c, "Long");
            return address;
        }
    };

    private long id;
    private String address1, address2, city, state, zip, country;
    public double mLat, mLong;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE_ADDRESS;
    }

    /**
     * Street lines, e.g. "1 Harbour Road, Gate B".
     */
    public String createAddressLine1() {
        return join(", ", address1, address2);
    }

    /**
     * City line, e.g. "Port Brid, BR 1020".
     */
    public String createAddressLine2() {
        // Joins city and state first, then adds the zip after a space: city "Port Brid", state
        // null and zip "1020" give "Port Brid 1020".
        return join(" ", join(", ", city, state), zip);
    }

    /**
     * Null or empty parts are skipped and the separator only goes between kept parts, so "", "A",
     * null, "B" with ", " gives "A, B", and all-blank input gives "".
     */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return join(", ", createAddressLine1(), createAddressLine2(), country);
    }
}
