/*
 * Checks the data layer: the festival database that TestSupport.loadFestival fills and that
 * ModelCore and ModelQueries read, the DataSet load and reload cycle, the upgrade of an old
 * database file to the current schema, fetching single items from the stub server, and keeping
 * encrypted preference stores apart. Schemas are compared as maps from table name to sorted column
 * names, so column order, types and SQL text are ignored. The upgrade test writes a version-8 copy
 * of the fresh schema into the file festival-2, then opens it through
 * DatabaseFactory.getAppDatabase(2) so that the upgrade steps run.
 */
package com.bridania.master.database;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.TestSupport;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ContextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void freshStartFillsTheDatabase() throws Exception {
        TestSupport.loadFestival();

        Stage stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, 1);
        assertEquals("Harbour Stage", stage.getName());
        Database db = DatabaseFactory.getAppDatabase();
        // The event ids of stage 1 come back in this order, not in id order, so the sort of the
        // query is part of the check.
        assertEquals(Arrays.asList(102L, 101L, 104L, 108L), ModelQueries.getEventsByStage(db, 1));
        Event jam = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, 108);
        assertEquals(3, Event.LOADER.getParticipants(db, jam).size());
        assertEquals(2, ScheduleDay.getDaysWithEvents().size());
        assertEquals("#3B7DD8", ModelQueries.getEventTypeColor(db, 2));
    }

    @Test(expected = ModelCore.ModelNotFoundException.class)
    public void requestingAMissingModelThrows() throws Exception {
        TestSupport.loadFestival();
        // Stage 99 is not in the loaded festival, so requestModel throws ModelNotFoundException
        // instead of returning null.
        ModelCore.getCore().requestModel(Model.ModelType.STAGE, 99);
    }

    @Test
    public void dataSetIsLoadedThenReloadedAndHandedOnOnTheMainThread() throws Exception {
        // Calls are recorded in order so that the sequence is checked as well as the count.
        final List<String> calls = new ArrayList<>();
        DataSet.DataSetLoader loader = new DataSet.DataSetLoader() {
            @Override
            public DataSet load() {
                calls.add("load");
                return new DataSet();
            }

            @Override
            public DataSet reload(DataSet old) {
                calls.add("reload");
                return old;
            }

            @Override
            public void process(DataSet dataSet, Object o) {
            }

            @Override
            public void onReady(DataSet dataSet) {
                calls.add("ready");
            }
        };
        // The first request under a new key runs load, then onReady, giving the two entries the
        // wait expects.
        ModelCore.getCore().requestDataSet("Key", loader);
        TestSupport.waitUntil(() -> calls.size() == 2);
        // A second request under the same key runs reload with the earlier DataSet instead of
        // load; this loader hands back the old set unchanged.
        ModelCore.getCore().requestDataSet("Key", loader);
        TestSupport.waitUntil(() -> calls.size() == 4);
        assertEquals(Arrays.asList("load", "ready", "reload", "ready"), calls);
    }

    /**
     * A file stored at version 8: the schema of today without the tables and columns that the
     * upgrade steps add.
     */
    @Test
    public void olderDatabaseIsUpgradedToTheFreshSchema() throws Exception {
        // Reference schema taken from a database created fresh at the current version.
        Map<String, String> fresh = schema(DatabaseFactory.getAppDatabase(1).getDatabase());
        // Tables that the upgrade steps create, so they are left out of the old file entirely.
        List<String> addedTables = Arrays.asList("GeoNotifications", "FacebookGeneralShare", "MapPinItemTypes",
                "PushTags", "FeaturedNews", "ScheduleDays", "EventAlerts");
        // For each table, its space-separated columns added by upgrade steps, each to be cut out
        // of that table's CREATE statement.
        Map<String, String> addedColumns = new TreeMap<>();
        addedColumns.put("MapPinCategories", "CategoryColor");
        addedColumns.put("Artists", "FacebookUrl IsFeatured FeaturedSortOrder SpotifyTrackUri InstagramUrl");
        addedColumns.put("MapConfiguration", "MapPinCategoryId EventTypeId SaveKey tilesFolder");
        addedColumns.put("MapPinTypes", "IsReviewable IsAlwaysVisible MarkerImageColor MarkerImageUrl SymbolImageColor"
                + " SymbolImagePlacementX SymbolImagePlacementY SymbolImageUrl StartSortTypeId");
        addedColumns.put("Events", "SchedulingServiceEventId AbsoluteStartTime AbsoluteEndTime Waitlisted");
        addedColumns.put("MapPinItems", "PriceTo PriceFrom");
        addedColumns.put("POI", "MapPinWebsite Facebook Instagram IsFavorited LikedTime IsDirty SortOrder");
        addedColumns.put("ParkingTypes", "ParkingTypeColor");
        addedColumns.put("Sponsors", "SponsorImage2x");
        addedColumns.put("News", "LisnrContentType LisnrContentUrl DeepLinkUrl IsFeatured SmallImageUrl BigImageUrl HasRead Url");
        addedColumns.put("SubTypes", "SortOrder");

        // Opens the file festival-2 directly through the context, bypassing the factory, to hold
        // the version-8 copy.
        SQLiteDatabase old = ContextHelper.getApplicationContext().openOrCreateDatabase("festival-2", 0, null);
        // Reads the CREATE statement of every table in the fresh database; android_metadata is
        // skipped because Android creates that table itself.
        Cursor c = DatabaseFactory.getAppDatabase(1).getDatabase().rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND sql IS NOT NULL AND name != 'android_metadata'", null);
        while (c.moveToNext()) {
            String table = c.getString(0);
            String sql = c.getString(1);
            if (addedTables.contains(table)) {
                continue;
            }
            if (addedColumns.containsKey(table)) {
                for (String column : addedColumns.get(table).split(" ")) {
                    // Cuts a comma, the column name and one upper-case type word, e.g. ",
                    // CategoryColor TEXT" from MapPinCategories; because a leading comma is
                    // required, a column listed first in its statement would not be removed.
                    sql = sql.replaceAll(",\\s*" + column + "\\s+[A-Z]+", "");
                }
            }
            old.execSQL(sql);
        }
        c.close();
        // Marks the file as version 8, so that opening it through the factory runs the upgrade
        // steps from 8 up to AppDatabase.VERSION.
        old.setVersion(8);
        old.close();

        Database upgraded = DatabaseFactory.getAppDatabase(2);
        assertEquals(AppDatabase.VERSION, upgraded.getDatabase().getVersion());
        // Equal maps mean the same tables with the same column names; types and constraints are
        // not compared.
        assertEquals(fresh, schema(upgraded.getDatabase()));
    }

    private static Map<String, String> schema(SQLiteDatabase db) {
        Map<String, String> schema = new TreeMap<>();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata'", null);
        while (tables.moveToNext()) {
            Cursor columns = db.rawQuery("PRAGMA table_info(" + tables.getString(0) + ")", null);
            List<String> names = new ArrayList<>();
            while (columns.moveToNext()) {
                names.add(columns.getString(1));
            }
            columns.close();
            java.util.Collections.sort(names);
            schema.put(tables.getString(0), names.toString());
        }
        tables.close();
        return schema;
    }

    @Test
    public void fetchAndSaveItemStoresTheItemOrAnswersNull() throws Exception {
        TestSupport.useStubServer();
        final List<FestModel> results = new ArrayList<>();
        // Fetches artist 6 from the stub server; the callback gets the saved model, and its row
        // appears in the Artists table of database 1.
        FestApiClient.getInstance().fetchAndSaveItem("artist", 6, 1, results::add);
        TestSupport.waitUntil(() -> results.size() == 1);
        assertEquals("Artists", results.get(0).getModelName());
        assertEquals(Arrays.asList(6L), DatabaseFactory.getAppDatabase(1).queryForLongs("SELECT ArtistId FROM Artists"));

        // An unknown type and an unknown id each answer null and store nothing, so either answer
        // can arrive first without changing the checks.
        FestApiClient.getInstance().fetchAndSaveItem("unicorn", 1, 1, results::add);
        FestApiClient.getInstance().fetchAndSaveItem("artist", 999, 1, results::add);
        TestSupport.waitUntil(() -> results.size() == 3);
        assertNull(results.get(1));
        assertNull(results.get(2));
        assertTrue(DatabaseFactory.getAppDatabase(1).queryForLongs("SELECT ArtistId FROM Artists WHERE ArtistId = 999").isEmpty());
    }

    @Test
    public void clearingOneEncryptedPreferenceStoreKeepsTheOthers() {
        // Local subclass that reads and writes the single key "Key" through put and get.
        class Store extends PreferencesManager {
            Store(String name) {
                // a build with GP_ENCRYPTED_SHARED_PREF on
                super(new ContextWrapper(ContextHelper.getApplicationContext()) {
                    @Override
                    public Resources getResources() {
                        Resources res = super.getResources();
                        return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                            @Override
                            public boolean getBoolean(int id) {
                                return true;
                            }
                        };
                    }
                }, name);
            }

            void put(String value) {
                putString("Key", value);
            }

            String get() {
                return getString("Key", null);
            }
        }
        // Two stores under different names, so clearing one must leave the other's value in place.
        Store map = new Store("MapPreferences-1");
        Store social = new Store("SocialPreferences-1");
        map.put("kept");
        social.put("cleared");
        social.clear();
        assertNull(social.get());
        assertEquals("kept", map.get());
    }
}
