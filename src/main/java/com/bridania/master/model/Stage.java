/*
 * Stage is a venue model filled from a row of the "Stages" table by StageLoader.loadModel, and it
 * serves as a ProfileModel whose link and text getters, apart from the name, return null. The
 * static list helpers all work the same way: they get stage ids from ModelQueries against the app
 * database, request each Stage from the ModelCore singleton, log and skip any id whose request
 * throws, and then sort the result by order or by name. Location comes from two sources, the
 * stage's own latitude and longitude columns and a StageAddress looked up by stage id, and
 * getLatLng and getCoordinates choose between them by different rules.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.util.Log;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stage extends Model implements ProfileModel {

    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    public static final String KEY_DESCRIPTION = "StageDescription";
    public static final String KEY_LIST_IMAGE_URL = "ListViewImageUrl";

    /**
     * StageLoader's constructor is private, so instances can only be created inside Stage; this
     * shared field is the one shown.
     */
    public static final ModelLoader LOADER = new StageLoader();
    private static final String LOG_TAG = Stage.class.getSimpleName();

    /**
     * These fields are assigned directly by StageLoader.loadModel, which as a nested class can
     * reach the private members.
     */
    private long stageId;
    private String name, bio;
    private long order;
    private double longitude, latitude;

    private String bigImageUrl;
    private String listImageUrl;

    /**
     * Only the id is set here; the name and URLs stay null and the order and coordinates stay 0.
     */
    public Stage(long stageId) {
        this.stageId = stageId;
    }

    /**
     * Used by loadModel, which then fills every field from the cursor.
     */
    public Stage() {
    }

    @Override
    public long getId() {
        return stageId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The description loaded from StageDescription is exposed through getBio, not through this
     * profile method.
     */
    @Override
    public String getAbout() {
        return null;
    }

    @Override
    public String getVideo() {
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
    public String getFacebook() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    /**
     * Sort key for the order-based lists; lower values come first.
     */
    public long getOrder() {
        return order;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The StageAddress query runs on every call, even when it will be ignored. The address wins
     * only when both of the stage's own values are exactly 0. For example, with own values (0,
     * 5.1) the result stays (0, 5.1) even if an address exists.
     */
    public LatLng getLatLng() {
        LatLng oldLatLng = new LatLng(getLatitude(), getLongitude());
        StageAddress stageAddress = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), getId());

        if (stageAddress != null && getLatitude() == 0 && getLongitude() == 0) {
            return new LatLng(stageAddress.mLat, stageAddress.mLong);
        }
        return oldLatLng;
    }

    /**
     * This method prefers the address whenever both of its values are nonzero, and falls back to
     * the stage's own values if both of those are nonzero. Otherwise c is returned as it is, so it
     * still holds the address values when sa was given. For example, sa (0, 12.5) with own values
     * (0, 3) returns (0, 12.5).
     */
    public Coordinates getCoordinates(StageAddress sa) {
        Coordinates c = new Coordinates( 0, 0);
        if (sa != null) {
            c.lat = sa.mLat;
            c.lon = sa.mLong;
            if (c.areValid())
                return c;
        }
        if (0 != getLatitude() && 0 != getLongitude()) {
            c.lat = getLatitude();
            c.lon = getLongitude();
        }
        return c;
    }

    @Override
    public String getAddress() {
        return null;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public String getBio() {
        return bio;
    }

    /**
     * No duplicate check here; every id returned by getAllStages that yields a model is added once
     * per occurrence.
     */
    public static List<Stage> getSortedStages() {

        List<Stage> stages = new ArrayList<Stage>();

        for (long id : ModelQueries.getAllStages(DatabaseFactory.getAppDatabase())) {
            try {
                stages.add((Stage)ModelCore.getCore().requestModel(ModelType.STAGE, id));
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {

            @Override
            public int compare(Stage lsh, Stage rsh) {
                // Subtracting the orders gives ascending order; for orders 3 and 7 the result is
                // -4, so order 3 sorts first.
                return (int) (lsh.getOrder() - rsh.getOrder());
            }
        });

        return stages;
    }

    /**
     * The eventTypeIds string is passed to the query unchanged. The contains check skips any stage
     * the list already holds, by equals, so a repeated id yields one entry.
     */
    public static List<Stage> getSortedStagesWithEventTypeIds(String eventTypeIds) {

        List<Stage> stages = new ArrayList<>();

        List<Long> stageIds = ModelQueries.getStageIdsWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypeIds);
        for (long id : stageIds) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if(!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {

            @Override
            public int compare(Stage lsh, Stage rsh) {
                return (int) (lsh.getOrder() - rsh.getOrder());
            }
        });

        return stages;
    }

    /**
     * Same flow as getSortedStagesWithEventTypeIds, but over the ids from the complementary query
     * getStageIdsNotWithEventTypeIds.
     */
    public static List<Stage> getSortedStagesNotWithEventTypeIds(String eventTypeIds) {

        List<Stage> stages = new ArrayList<>();

        List<Long> stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypeIds);
        for (long id : stageIds) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if(!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {

            @Override
            public int compare(Stage lsh, Stage rsh) {
                return (int) (lsh.getOrder() - rsh.getOrder());
            }
        });

        return stages;
    }

    /**
     * Same selection as getSortedStagesWithEventTypeIds, but ordered by stage name instead of
     * StageOrder.
     */
    public static List<Stage> getSortedStagesWithEventTypeIdsAlphabetically(String eventTypeIds) {

        List<Stage> stages = new ArrayList<>();

        List<Long> stageIds = ModelQueries.getStageIdsWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypeIds);
        for (long id : stageIds) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if(!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {

            @Override
            public int compare(Stage lhs, Stage rhs) {
                // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zed"
                // sorts before "arena" because uppercase letters have lower values.
                return lhs.getName().compareTo(rhs.getName());
            }
        });


        return stages;
    }

    /**
     * Uses the not-with query like getSortedStagesNotWithEventTypeIds, then sorts by name as
     * getSortedStagesByName does.
     */
    public static List<Stage> getSortedStagesWithoutEventTypeIdsAlphabetically(String eventTypeId) {

        List<Stage> stages = new ArrayList<>();

        List<Long> stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypeId);
        for (long id : stageIds) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if(!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {

            @Override
            public int compare(Stage lhs, Stage rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });


        return stages;
    }

    /**
     * All stages, de-duplicated by equals and sorted by name; compare with getSortedStages, which
     * sorts by order and keeps duplicates.
     */
    public static List<Stage> getSortedStagesByName() {

        List<Stage> stages = new ArrayList<>();

        List<Long> stageIds = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
        for(long id : stageIds) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if(!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {

            @Override
            public int compare(Stage lhs, Stage rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return stages;
    }

    /**
     * A floating stage is one whose id is in getAllStages but not in getAllEventStages. For
     * example, all [1, 2, 3] and event stages [2] give stages 1 and 3. List.contains scans the
     * list, so the cost grows with the product of the two list sizes.
     */
    public static List<Stage> getFloatingStages() {
        List<Stage> stages = new ArrayList<>();

        List<Long> allStages = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
        List<Long> allEventStages = ModelQueries.getAllEventStages(DatabaseFactory.getAppDatabase());
        for (long stageId : allStages) {
            // The long stageId is boxed to Long, so contains compares it by value against the Long
            // entries.
            if (!allEventStages.contains(stageId)) {
                try {
                    stages.add((Stage) ModelCore.getCore().requestModel(ModelType.STAGE, stageId));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Null Stage model returned from id " + stageId, e);
                }
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lsh, Stage rsh) {
                return (int) (lsh.getOrder() - rsh.getOrder());
            }
        });
        return stages;
    }


    /**
     * The key is the id from the query, not a value read back from the model. Ids whose request
     * throws are simply absent from the map, and a repeated id keeps the last model put.
     */
    public static Map<Long, Stage> getStageMap() {

        Map<Long, Stage> map = new HashMap<>();

        for (long id : ModelQueries.getAllStages(DatabaseFactory.getAppDatabase())) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, id);
                map.put(id, stage);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null Stage returned from id " + id, e);
            }
        }

        return map;
    }

    /**
     * The constructor maps each incoming JSON key to the column it is stored in; loadModel reads
     * those same columns back by name.
     */
    public static class StageLoader extends ModelLoader {

        private StageLoader() {
            putParserHelper("StageId",            new JsonLongParser("StageId"));
            putParserHelper("StageName",          new JsonStringParser("StageName"));
            putParserHelper("StageOrder",         new JsonLongParser("StageOrder"));
            // The JSON keys "Lat" and "Long" differ from their column names, "Latitude" and
            // "Longitude"; every other key matches its column.
            putParserHelper("Lat",                new JsonDoubleParser("Latitude"));
            putParserHelper("Long",               new JsonDoubleParser("Longitude"));
            putParserHelper(KEY_DESCRIPTION,      new JsonStringParser(KEY_DESCRIPTION));
            putParserHelper(KEY_BIG_IMAGE_URL,    new JsonStringParser(KEY_BIG_IMAGE_URL));
            putParserHelper(KEY_LIST_IMAGE_URL,   new JsonStringParser(KEY_LIST_IMAGE_URL));
        }

        @Override
        public Model.ModelType getModelType() {
            return ModelType.STAGE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // Stage data is taken only from the "Stages" subpackage, which has the same name as
            // the table.
            return Arrays.asList("Stages");
        }

        @Override
        public String getTableName() {
            return "Stages";
        }

        @Override
        public String getSqlCreateString() {
            // The columns here must match the parser targets and the names read in loadModel; IF
            // NOT EXISTS lets the statement run again without failing.
            return "CREATE TABLE IF NOT EXISTS Stages(StageId INTEGER PRIMARY KEY,StageName TEXT,StageOrder INTEGER,Latitude REAL,Longitude REAL,StageDescription TEXT,BigImageUrl TEXT,ListViewImageUrl TEXT)";
        }

        @Override
        public String getIdColumnName() {
            return "StageId";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * The five core columns are read outside the try, so an exception there propagates to the
         * caller.
         */
        @Override
        public Model loadModel(Cursor c) {
            Stage stage = new Stage();
            stage.stageId = readLong(c, "StageId");
            stage.name = readString(c, "StageName");
            stage.order = readLong(c, "StageOrder");
            stage.latitude = readDouble(c, "Latitude");
            stage.longitude = readDouble(c, "Longitude");

            // The three text columns are read in order inside the try. If one read throws, the
            // trace is printed and the stage is still returned. Fields assigned before the failure
            // keep their values and later ones stay null; a failure on ListViewImageUrl, for
            // example, leaves bio set and both URLs null.
            try {

                stage.bio = readString(c, KEY_DESCRIPTION);
                stage.listImageUrl = readString(c, KEY_LIST_IMAGE_URL);
                stage.bigImageUrl = readString(c, KEY_BIG_IMAGE_URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return stage;
        }
    }

    /**
     * A mutable latitude and longitude pair; getCoordinates fills it in place.
     */
    public static class Coordinates {
        public double lat;
        public double lon;

        public Coordinates(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        /**
         * Exact zero in either value counts as unset, so (0, 4.4) is reported as not valid.
         */
        public boolean areValid() {
            return (0 != lat && 0 != lon);
        }
    }
}
