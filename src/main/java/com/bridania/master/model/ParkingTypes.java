/*
 * Maps rows of ParkingTypes to objects with an id, a name and a colour read from ParkingTypeColor.
 * The anonymous loader is the only place the fields are set, and ModelQueries.getAllParkingTypes
 * returns all rows through it in id order.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

/**
 * A kind of parking (general, VIP, camping), with its map colour.
 */
public class ParkingTypes extends Model {

    public static final TableLoader LOADER = new TableLoader(ModelType.PARKING_TYPE, "ParkingTypes",
            "ParkingTypeId INTEGER PRIMARY KEY,Name TEXT,ParkingTypeColor TEXT") {
        @Override
        public Model loadModel(Cursor c) {
            ParkingTypes type = new ParkingTypes();
            type.id = readLong(c, "ParkingTypeId");
            type.name = readString(c, "Name");
            // The colour stays as the text the column holds; no parsing happens here.
            type.color = readString(c, "ParkingTypeColor");
            return type;
        }
    };

    private long id;
    private String name, color;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING_TYPE;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
