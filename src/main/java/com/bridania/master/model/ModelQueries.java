/*
 * Runs the fixed SQL reads the screens need, each a static method over a Database, returning id
 * lists, single strings, a single long or loaded models. Many return id lists that callers turn
 * into models elsewhere, and the two single-long lookups give -1 when no row matches. Filtering
 * methods take a comma-separated id string, which ids() splits and placeholders() turns into a
 * matching run of ? marks, so every id is bound as a parameter rather than pasted into the SQL
 * text.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The queries of the festival data. Id lists are comma-separated ids, as EventTypeFilteringManager
 * gives them.
 */
public final class ModelQueries {

    private ModelQueries() {
    }

    /**
     * Returns the first matching row as a StageAddress, or null when the stage has none; the
     * finally block closes the cursor on both paths, including when loading throws.
     */
    public static StageAddress getStageAddressFromStageId(Database db, long stageId) {
        Cursor c = db.rawQuery("SELECT * FROM StageAddress WHERE StageId = ?", String.valueOf(stageId));
        try {
            return c.moveToFirst() ? (StageAddress) StageAddress.LOADER.loadModel(c) : null;
        } finally {
            c.close();
        }
    }

    public static List<Long> getAllStages(Database db) {
        return db.queryForLongs("SELECT StageId FROM Stages ORDER BY StageOrder");
    }

    /**
     * DISTINCT keeps one entry for each stage that has at least one event, in no set order, unlike
     * getAllStages, which follows StageOrder.
     */
    public static List<Long> getAllEventStages(Database db) {
        return db.queryForLongs("SELECT DISTINCT StageId FROM Events");
    }

    /**
     * Without DISTINCT a stage appears once for each matching event, so the list can hold
     * duplicates. Example: "2,5" builds IN (?,?) bound to "2" and "5".
     */
    public static List<Long> getStageIdsWithEventTypeIds(Database db, String eventTypeIds) {
        return db.queryForLongs("SELECT StageId FROM Events WHERE EventTypeId IN (" + placeholders(eventTypeIds) + ")",
                ids(eventTypeIds));
    }

    /**
     * The complement of the method above, counting stages with at least one event whose type is
     * outside the list; a stage with events of both kinds appears in both results.
     */
    public static List<Long> getStageIdsNotWithEventTypeIds(Database db, String eventTypeIds) {
        return db.queryForLongs("SELECT StageId FROM Events WHERE EventTypeId NOT IN (" + placeholders(eventTypeIds) + ")",
                ids(eventTypeIds));
    }

    public static String getEventTypeColor(Database db, long eventTypeId) {
        return db.queryForString("SELECT EventTypeColor FROM EventTypes WHERE EventTypeId = ?", String.valueOf(eventTypeId));
    }

    public static String getEventTypeName(Database db, long eventTypeId) {
        return db.queryForString("SELECT EventTypeName FROM EventTypes WHERE EventTypeId = ?", String.valueOf(eventTypeId));
    }

    /**
     * The artist's events: those it headlines and those it takes part in.
     */
    public static List<Long> getArtistEvents(Database db, long artistId) {
        // The same id is bound twice, once for the headliner test and once for the EventArtists
        // subquery, because each ? takes its own argument; an event found both ways is listed once
        // since rows come from Events alone.
        String id = String.valueOf(artistId);
        return db.queryForLongs("SELECT EventId FROM Events WHERE ArtistId = ? OR EventId IN"
                + " (SELECT EventId FROM EventArtists WHERE ArtistId = ?) ORDER BY StartTime", id, id);
    }

    /**
     * Returns -1 when no event has this id, otherwise the ArtistId of the first row.
     */
    public static long getArtistIdFromEvent(Database db, long eventId) {
        List<Long> ids = db.queryForLongs("SELECT ArtistId FROM Events WHERE EventId = ?", String.valueOf(eventId));
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    public static List<Long> getEventsByStage(Database db, long stageId) {
        return db.queryForLongs("SELECT EventId FROM Events WHERE StageId = ? ORDER BY StartTime", String.valueOf(stageId));
    }

    /**
     * The stage id fills the first ?, so concat puts it ahead of the type ids: stage 3 with "1,4"
     * binds ["3","1","4"]. Reordering the WHERE clause means reordering these arguments too.
     */
    public static List<Long> getEventsByStageAndWithType(Database db, long stageId, String eventTypeIds) {
        return db.queryForLongs("SELECT EventId FROM Events WHERE StageId = ? AND EventTypeId IN (" + placeholders(eventTypeIds)
                + ") ORDER BY StartTime", concat(String.valueOf(stageId), ids(eventTypeIds)));
    }

    public static List<Long> getEventsByStageAndNotWithType(Database db, long stageId, String eventTypeIds) {
        return db.queryForLongs("SELECT EventId FROM Events WHERE StageId = ? AND EventTypeId NOT IN (" + placeholders(eventTypeIds)
                + ") ORDER BY StartTime", concat(String.valueOf(stageId), ids(eventTypeIds)));
    }

    public static List<Long> getEventsByType(Database db, long eventTypeId) {
        return db.queryForLongs("SELECT EventId FROM Events WHERE EventTypeId = ? ORDER BY StartTime", String.valueOf(eventTypeId));
    }

    /**
     * Events that start between start (included) and end (excluded), in seconds.
     */
    public static List<Long> getEventsByTime(Database db, long start, long end) {
        // Because end is excluded, back-to-back windows such as [0,3600) and [3600,7200) never
        // both return the same event.
        return db.queryForLongs("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime",
                String.valueOf(start), String.valueOf(end));
    }

    /**
     * The nested concat gives start, end, then the type ids, matching the order of the ? marks;
     * start 100, end 200 and "4,9" bind ["100","200","4","9"].
     */
    public static List<Long> getEventsByTimeWithEventFilterIds(Database db, long start, long end, String eventTypeIds) {
        return db.queryForLongs("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN ("
                + placeholders(eventTypeIds) + ") ORDER BY StartTime",
                concat(String.valueOf(start), concat(String.valueOf(end), ids(eventTypeIds))));
    }

    public static List<Long> getEventsByTimeNotWithEventFilterIds(Database db, long start, long end, String eventTypeIds) {
        return db.queryForLongs("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN ("
                + placeholders(eventTypeIds) + ") ORDER BY StartTime",
                concat(String.valueOf(start), concat(String.valueOf(end), ids(eventTypeIds))));
    }

    /**
     * Goes through the ParkingTypes loader so rows come back as ParkingTypes objects, ordered by
     * id.
     */
    public static List<ParkingTypes> getAllParkingTypes(Database db) {
        return ParkingTypes.LOADER.loadModels(db, "SELECT * FROM ParkingTypes ORDER BY ParkingTypeId");
    }

    public static List<MapPinTypes> getAllMapPinTypes(Database db) {
        return MapPinTypes.LOADER.loadModels(db, "SELECT * FROM MapPinTypes ORDER BY MapPinTypeId");
    }

    public static List<Long> getPOIsByType(Database db, long mapPinTypeId) {
        return db.queryForLongs("SELECT PoiId FROM POI WHERE MapPinTypeId = ? ORDER BY SortOrder", String.valueOf(mapPinTypeId));
    }

    /**
     * Reads one category's CategoryColor text, the colour a pin type takes when its own
     * MarkerImageColor is empty.
     */
    public static String getMapPinCategoryColor(Database db, long mapPinCategoryId) {
        return db.queryForString("SELECT CategoryColor FROM MapPinCategories WHERE MapPinCategoryId = ?", String.valueOf(mapPinCategoryId));
    }

    public static List<Long> getSpecificParking(Database db, long parkingTypeId) {
        return db.queryForLongs("SELECT ParkingId FROM Parking WHERE ParkingTypeId = ?", String.valueOf(parkingTypeId));
    }

    public static String getParkingDisplayName(Database db, long parkingTypeId) {
        return db.queryForString("SELECT Name FROM ParkingTypes WHERE ParkingTypeId = ?", String.valueOf(parkingTypeId));
    }

    /**
     * The POI's reviews, newest first.
     */
    public static List<ReviewModel> getReviewsByPOI(Database db, long poiId) {
        // The loader yields a List<Review>, which Java will not accept as a List<ReviewModel>, so
        // the rows are copied into a new list of the interface type, keeping the query's order.
        return new ArrayList<ReviewModel>(VendorReview.LOADER.<Review>loadModels(db,
                "SELECT * FROM VendorReviews WHERE PoiId = ? ORDER BY ReviewDateTime DESC", String.valueOf(poiId)));
    }

    /**
     * The event's reviews, newest first.
     */
    public static List<ReviewModel> getReviewsByEvent(Database db, long eventId) {
        return new ArrayList<ReviewModel>(EventReview.LOADER.<Review>loadModels(db,
                "SELECT * FROM EventReviews WHERE EventId = ? ORDER BY ReviewDateTime DESC", String.valueOf(eventId)));
    }

    /**
     * Returns -1 when no POI has this id; POI objects do not keep their MapPinTypeId, so this
     * query is how to get it.
     */
    public static long getPOITypeIdFromPOIId(Database db, long poiId) {
        List<Long> ids = db.queryForLongs("SELECT MapPinTypeId FROM POI WHERE PoiId = ?", String.valueOf(poiId));
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    /**
     * Splits on commas, trims each piece and drops empty ones, so " 3, 5,,7 " gives ["3","5","7"];
     * the pieces are not checked to be numbers.
     */
    private static String[] ids(String idList) {
        List<String> ids = new ArrayList<>();
        for (String id : idList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids.toArray(new String[0]);
    }

    /**
     * Emits one ? for each id that ids() keeps, reusing its splitting so the count matches the
     * bound arguments: "3,5,,7" gives "?,?,?".
     */
    private static String placeholders(String idList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids(idList).length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Builds a new array with first ahead of every element of rest, leaving rest itself unchanged.
     */
    private static String[] concat(String first, String[] rest) {
        List<String> all = new ArrayList<>();
        all.add(first);
        all.addAll(Arrays.asList(rest));
        return all.toArray(new String[0]);
    }
}
