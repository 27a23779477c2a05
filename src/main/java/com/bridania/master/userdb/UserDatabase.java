package com.bridania.master.userdb;

import android.content.Context;

import com.bridania.master.database.Database;

/**
 * The user's own data for one festival app: the events on their schedule and the artists they like.
 */
public class UserDatabase extends Database {
    public static final int VERSION = 1;

    public UserDatabase(Context context, int appId) {
        super(context, "user-" + appId);
    }

    @Override
    protected void onCreate() {
        execSQL(ScheduledEvent.SQL_CREATE);
        execSQL(ArtistLike.SQL_CREATE);
    }

    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        return newVersion;
    }

    @Override
    public int getVersion() {
        return VERSION;
    }
}
