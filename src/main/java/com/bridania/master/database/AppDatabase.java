/*
 * Defines the SQLite schema for one app's local database and migrates older copies of it. A new
 * database gets every table from the statements gathered in the static block, which onCreate runs
 * in list order. An existing database goes through onUpgrade. There, independent version
 * thresholds run every step whose target is above oldVersion, in ascending order, so a database
 * several versions behind gets each step it missed. Most steps catch and only log failures, so
 * onUpgrade still returns newVersion after a partial migration; the steps without a try let their
 * exceptions leave onUpgrade.
 */
package com.bridania.master.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.bridania.master.facebook.sharing.FacebookGeneral;
import com.bridania.master.facebook.sharing.FacebookLocation;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventArtist;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.EventType;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FeaturedNews;
import com.bridania.master.model.Feed;
import com.bridania.master.model.Filter;
import com.bridania.master.model.FilterImageOverlays;
import com.bridania.master.model.FoodType;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.MapPinItemTypes;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.MapPinSubTypes;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.MenuItem;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.model.Partners;
import com.bridania.master.model.PushTag;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Social;
import com.bridania.master.model.Sponsors;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.SubTypes;
import com.bridania.master.model.VendorFoodType;
import com.bridania.master.model.VendorReview;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.geofence.GeoNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VERSION is what getVersion reports. A new migration needs its own threshold block in onUpgrade
 * and this number raised to match its target.
 */
public class AppDatabase extends Database {
    public static final int VERSION = 46;
    private static final String logTag = "AppDatabase";

    /**
     * Filled once in the static initializer and shared by every instance; onCreate executes the
     * entries in this order.
     */
    private static final List<String> sqlCreateStatements = new ArrayList<>();

    static {
        // Each model's LOADER supplies its CREATE statement. The three Facebook sharing classes
        // are instantiated to get theirs.
        sqlCreateStatements.addAll(Arrays.asList(
                Artist.LOADER.getSqlCreateString(),
                Event.LOADER.getSqlCreateString(),
                EventArtist.LOADER.getSqlCreateString(),
                EventReview.LOADER.getSqlCreateString(),
                EventType.LOADER.getSqlCreateString(),
                Faq.LOADER.getSqlCreateString(),
                FaqCategory.LOADER.getSqlCreateString(),
                FeaturedEvent.LOADER.getSqlCreateString(),
                Feed.LOADER.getSqlCreateString(),
                Filter.LOADER.getSqlCreateString(),
                FilterImageOverlays.LOADER.getSqlCreateString(),
                FoodType.LOADER.getSqlCreateString(),
                MapPinCategories.LOADER.getSqlCreateString(),
                MapPinItems.LOADER.getSqlCreateString(),
                MapPinSubTypes.LOADER.getSqlCreateString(),
                MapPinItemTypes.LOADER.getSqlCreateString(),
                MapPinTypes.LOADER.getSqlCreateString(),
                MenuItem.LOADER.getSqlCreateString(),
                News.LOADER.getSqlCreateString(),
                Parking.LOADER.getSqlCreateString(),
                ParkingTypes.LOADER.getSqlCreateString(),
                Partners.LOADER.getSqlCreateString(),
                POI.LOADER.getSqlCreateString(),
                PushTag.LOADER.getSqlCreateString(),
                RadioHistory.LOADER.getSqlCreateString(),
                ScheduleDay.LOADER.getSqlCreateString(),
                Sponsors.LOADER.getSqlCreateString(),
                Stage.LOADER.getSqlCreateString(),
                StageAddress.LOADER.getSqlCreateString(),
                SubTypes.LOADER.getSqlCreateString(),
                VendorFoodType.LOADER.getSqlCreateString(),
                VendorReview.LOADER.getSqlCreateString(),
                MapPinAddress.LOADER.getSqlCreateString(),
                Weathers.LOADER.getSqlCreateString(),
                new FacebookSchedule().getSqlCreateString(),
                new FacebookLocation().getSqlCreateString(),
                new FacebookGeneral().getSqlCreateString(),
                MapConfiguration.LOADER.getSqlCreateString(),
                GeoNotification.LOADER.getSqlCreateString(),
                FeaturedNews.LOADER.getSqlCreateString(),
                EventAlert.LOADER.getSqlCreateString()
                ));

        // Social contributes an array of statements, which are appended after the single
        // statements above.
        sqlCreateStatements.addAll(Arrays.asList(Social.SQL_CREATE_STRINGS));
    }


    /**
     * The file name is the global database name, a hyphen and the app id. For a global name of
     * appdb and an appId of 7 the database is appdb-7, so each app id gets its own file.
     */
    AppDatabase(Context context, int appId) {
        this(context, PreferencesFactory.getGlobalPreferences().getAppDatabaseName() + "-" + appId);
    }

    /**
     * Uses the given name as the full database name, with no app id suffix added.
     */
    public AppDatabase(Context context, String name) {
        super(context, name);
    }

    /**
     * Returns newVersion on every path. Steps are chosen by oldVersion alone: for oldVersion 37,
     * upgradeToVersion38 runs, then the inline blocks for 39 to 44, then upgradeToVersion45 and
     * upgradeToVersion46, in that order.
     */
    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        // Databases at version 7 or below are not migrated. They go through dropAndCreateDatabase
        // instead, and the steps below are skipped.
        if (oldVersion <= 7) {
            dropAndCreateDatabase();
            return newVersion;
        }

        // A downgrade changes no tables and only reports newVersion. Because this check comes
        // after the version 7 rebuild, a database at 7 or below is still rebuilt.
        if (oldVersion > newVersion) {
            return newVersion;
        }

        // No threshold exists for 12 or 27. A database at 11 therefore starts with
        // upgradeToVersion13, and one at 26 starts with upgradeToVersion28.
        if (oldVersion < 10) {
            upgradeToVersion10();
        }

        if (oldVersion < 11) {
            upgradeToVersion11();
        }

        if (oldVersion < 13) {
            upgradeToVersion13();
        }

        if (oldVersion < 14) {
            upgradeToVersion14();
        }

        if (oldVersion < 15) {
            upgradeToVersion15();
        }

        if (oldVersion < 16) {
            upgradeToVersion16();
        }

        if (oldVersion < 17) {
            upgradeToVersion17();
        }

        if (oldVersion < 18) {
            upgradeToVersion18();
        }

        if (oldVersion < 19) {
            upgradeToVersion19();
        }

        if (oldVersion < 20) {
            upgradeToVersion20();
        }

        if (oldVersion < 21) {
            upgradeToVersion21();
        }

        if (oldVersion < 22) {
            upgradeToVersion22();
        }

        if (oldVersion < 23) {
            upgradeToVersion23();
        }

        if (oldVersion < 24) {
            upgradeToVersion24();
        }

        if (oldVersion < 25) {
            upgradeToVersion25();
        }

        if (oldVersion < 26) {
            upgradeToVersion26();
        }

        if (oldVersion < 28) {
            upgradeToVersion28();
        }

        if (oldVersion < 29) {
            upgradeToVersion29();
        }

        if (oldVersion < 30) {
            upgradeToVersion30();
        }

        if (oldVersion < 31) {
            upgradeToVersion31();
        }

        if (oldVersion < 32) {
            upgradeToVersion32();
        }

        if (oldVersion < 33) {
            upgradeToVersion33();
        }

        if (oldVersion < 34) {
            upgradeToVersion34();
        }

        if (oldVersion < 35) {
            upgradeToVersion35();
        }

        if (oldVersion < 36) {
            upgradeToVersion36();
        }

        if (oldVersion < 37) {
            upgradeToVersion37();
        }

        if (oldVersion < 38) {
            upgradeToVersion38();
        }

        if (oldVersion < 39) {
            // From 39 on, the steps are written inline. Inside each try, a failing statement skips
            // the statements after it in the same block, while the catch lets the next block run.
            // For example, if the FeaturedNews statement throws, none of the three News columns is
            // added, but the version 40 block still runs.
            try {
                execSQL(FeaturedNews.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN IsFeatured BOOLEAN");
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN SmallImageUrl TEXT");
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN BigImageUrl TEXT");
            } catch (Exception e) {
                Log.e(logTag, "Upgrade to version 39 failed", e);
            }
        }

        if (oldVersion < 40) {
            try {
                // The ScheduleDay CREATE runs before its ALTER, so the new column has a table to
                // go on even if ScheduleDay did not exist before.
                execSQL(ScheduleDay.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + ScheduleDay.LOADER.getTableName() + " ADD COLUMN ScheduleDayTitle TEXT");
            } catch (Exception e) {
                Log.e(logTag, "Upgrade to version 40 failed", e);
            }
        }

        if (oldVersion < 41) {
            try {
                execSQL(News.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN HasRead BOOLEAN");
            } catch (Exception e) {
                Log.e(logTag, "Upgrade to version 41 failed", e);
            }
        }

        // All four statements share one try, so a failure in the News statement also keeps
        // StartSortTypeId and both SortOrder columns from being added.
        if (oldVersion < 42) {
            try {
                execSQL(News.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN StartSortTypeId INTEGER");
                execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                execSQL("ALTER TABLE " + SubTypes.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
            } catch (Exception e) {
                Log.e(logTag, "Upgrade to version 42 failed", e);
            }
        }

        // This PushTag creation is guarded, unlike the one in upgradeToVersion28, so an error here
        // is logged instead of leaving onUpgrade.
        if (oldVersion < 43) {
          try {
              execSQL(PushTag.LOADER.getSqlCreateString());
              Log.e(logTag,"Creating PushTags table.");
          } catch (Exception e) {
              Log.e(logTag,"Error creating PushTags table",e);
          }
        }

        // Creates the EventAlert table for databases below 44; any failure is logged and the
        // version 45 step still runs.
        if (oldVersion < 44) {
            try{
                execSQL(EventAlert.LOADER.getSqlCreateString());
            }
            catch(Exception e) {
                Log.e(logTag,"Upgrade to version 43 failed",e);
            }
        }

        if (oldVersion < 45) {
            upgradeToVersion45();
        }

        if (oldVersion < 46) {
            upgradeToVersion46();
        }

        return newVersion;
    }

    /**
     * Returns the constant, not a stored value, so it gives the schema version of this code rather
     * than the one on disk.
     */
    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    protected void onCreate() {
        for ( String sql : sqlCreateStatements ){
            execSQL(sql);
        }
    }

    /**
     * Uses the literal table name MapPinCategories rather than a loader's getTableName(). With no
     * try, a failure here leaves onUpgrade and stops the steps after it.
     */
    protected void upgradeToVersion10() {
        execSQL("ALTER TABLE MapPinCategories ADD COLUMN CategoryColor TEXT");
    }

    protected void upgradeToVersion11() {
        execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN FacebookUrl TEXT");
    }

    protected void upgradeToVersion13() {
        execSQL(GeoNotification.LOADER.getSqlCreateString());
    }

    /**
     * Catches only SQLiteException. When one is caught, every create statement runs again through
     * onCreate before the failure is logged, and an exception from that second run is not caught
     * here.
     */
    protected void upgradeToVersion14() {
        try {
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN MapPinCategoryId INTEGER");
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN EventTypeId INTEGER");
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN SaveKey TEXT");
        } catch (SQLiteException e) {
            onCreate();
            Log.e(logTag, "Upgrade to version 14 failed", e);
        }
    }

    /**
     * No try: if the first ALTER fails, IsAlwaysVisible is not added and the exception leaves
     * onUpgrade.
     */
    protected void upgradeToVersion15() {
        execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN IsReviewable BOOLEAN");
        execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN IsAlwaysVisible BOOLEAN");
    }

    protected void upgradeToVersion16() {
        execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN IsFeatured BOOLEAN");
    }

    protected void upgradeToVersion17() {
        execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN FeaturedSortOrder INTEGER");
    }

    /**
     * Contains no statements, so moving past version 18 changes nothing.
     */
    protected void upgradeToVersion18() {
    }

    /**
     * All six MapPinTypes columns share one try. A failure on MarkerImageUrl, for instance, also
     * leaves the four columns after it unadded.
     */
    protected void upgradeToVersion19() {
        try {
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN MarkerImageColor TEXT");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN MarkerImageUrl TEXT");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SymbolImageColor TEXT");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SymbolImagePlacementX INTEGER");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SymbolImagePlacementY INTEGER");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SymbolImageUrl TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 19 failed", e);
        }
    }

    protected void upgradeToVersion20() {
        execSQL(new FacebookGeneral().getSqlCreateString());
    }

    /**
     * An error here goes to printStackTrace rather than to the logTag log, as in
     * upgradeToVersion38.
     */
    protected void upgradeToVersion21() {
        try {
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN SchedulingServiceEventId INTEGER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses two separate try blocks, so the PriceTo and PriceFrom columns on MapPinItems are still
     * attempted if creating MapPinItemTypes throws.
     */
    protected void upgradeToVersion22() {
        try {
            execSQL(MapPinItemTypes.LOADER.getSqlCreateString());
            Log.e(logTag,"Creating MapPinItemTypes table");
        } catch (Exception e) {
            Log.e(logTag,"Error creating MapPinItemTypes table",e);
        }
        try {
            execSQL("ALTER TABLE " + MapPinItems.LOADER.getTableName() + " ADD COLUMN PriceTo DOUBLE");
            execSQL("ALTER TABLE " + MapPinItems.LOADER.getTableName() + " ADD COLUMN PriceFrom DOUBLE");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 22 failed", e);
        }
    }

    /**
     * If adding AbsoluteStartTime throws, AbsoluteEndTime is skipped, because both share one try.
     */
    protected void upgradeToVersion23() {
        try {
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN AbsoluteStartTime INTEGER");
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN AbsoluteEndTime INTEGER");
        } catch (Exception e) {
                Log.e(logTag, "Upgrade to version 23 failed", e);
        }
    }

    protected void upgradeToVersion24() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapPinWebsite TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 24 failed", e);
        }
    }

    /**
     * When both steps apply, this runs after upgradeToVersion22 has created MapPinItemTypes, and
     * these ALTERs need that table to exist. If it does not, the error is logged.
     */
    protected void upgradeToVersion25() {
        try {
            execSQL("ALTER TABLE " + MapPinItemTypes.LOADER.getTableName() + " ADD COLUMN MapPinItemId INTEGER");
            execSQL("ALTER TABLE " + MapPinItemTypes.LOADER.getTableName() + " ADD COLUMN SubTypeId INTEGER");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 25 failed", e);
        }
    }

    protected void upgradeToVersion26() {
        try {
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN Waitlisted INTEGER");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 26 failed", e);
        }
    }

    /**
     * No try, so an error from the PushTag CREATE leaves onUpgrade. The version 43 block runs the
     * same CREATE again inside a catch.
     */
    protected void upgradeToVersion28() {
        execSQL(PushTag.LOADER.getSqlCreateString());
    }

    /**
     * Facebook and Instagram share one try, so Instagram is skipped if Facebook fails.
     */
    protected void upgradeToVersion29() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN Facebook TEXT");
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN Instagram TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 29 failed", e);
        }
    }

    protected void upgradeToVersion30() {
        try {
            execSQL("ALTER TABLE " + ParkingTypes.LOADER.getTableName() + " ADD COLUMN ParkingTypeColor TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 30 failed", e);
        }
    }

    /**
     * Also empty, so reaching version 31 changes no tables.
     */
    protected void upgradeToVersion31() {
    }

    protected void upgradeToVersion32() {
        try {
            execSQL("ALTER TABLE " + Sponsors.LOADER.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 32 failed", e);
        }
    }

    protected void upgradeToVersion33() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 33 failed", e);

        }
    }

    protected void upgradeToVersion34() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 34 failed", e);
        }
    }

    protected void upgradeToVersion35() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 35 failed", e);
        }
    }

    /**
     * Both News columns share one try, so the second is skipped if the first fails.
     */
    protected void upgradeToVersion36(){
        try{
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN LisnrContentType TEXT");
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN LisnrContentUrl TEXT");
        } catch (Exception e){
            Log.e(logTag, "Upgrade to version 36 failed", e);
        }
    }

    protected void upgradeToVersion37(){
        try{
            // Adds LikedTime before IsDirty, so a failure on LikedTime leaves POI without either
            // column.
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN LikedTime TEXT");
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsDirty BOOLEAN");
        } catch (Exception e){
            Log.e(logTag, "Upgrade to version 37 failed", e);
        }
    }

    /**
     * Logs through printStackTrace, and the steps that follow run whether or not DeepLinkUrl was
     * added.
     */
    protected void upgradeToVersion38(){
        try{
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeepLinkUrl TEXT");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds tilesFolder to the MapConfiguration table. A failure is logged, and upgradeToVersion46
     * still runs.
     */
    protected void upgradeToVersion45(){
        try{
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN tilesFolder TEXT");
        }
        catch(Exception e){
            Log.e(logTag, "Global upgrade to version 43 failed", e);
        }
    }

    /**
     * The last step: raising VERSION past 46 needs a new threshold block after this call in
     * onUpgrade.
     */
    protected void upgradeToVersion46(){
        try{
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN Url TEXT");
        }
        catch(Exception e){
            Log.e(logTag, "Global upgrade to version 46 failed", e);
        }
    }
}
