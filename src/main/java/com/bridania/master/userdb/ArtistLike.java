/*
 * Records the user's like of one artist as a row in the ArtistLikes table of the user database; a
 * row present means liked. toggleLike first reads that state through isLiked, then either deletes
 * the row or inserts one stamped with the current time in milliseconds.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.DatabaseFactory;

/**
 * The user's like of an artist, kept in the user database.
 */
public class ArtistLike {
    static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS ArtistLikes(ArtistId INTEGER PRIMARY KEY,LikedTime INTEGER)";

    private final long artistId;

    public ArtistLike(long artistId) {
        this.artistId = artistId;
    }

    public boolean isLiked() {
        return !DatabaseFactory.getUserDatabase().queryForLongs("SELECT ArtistId FROM ArtistLikes WHERE ArtistId = ?",
                String.valueOf(artistId)).isEmpty();
    }

    public void toggleLike() {
        if (isLiked()) {
            DatabaseFactory.getUserDatabase().delete("ArtistLikes", "ArtistId = ?", String.valueOf(artistId));
        } else {
            ContentValues values = new ContentValues();
            values.put("ArtistId", artistId);
            values.put("LikedTime", System.currentTimeMillis());
            // ArtistId is the primary key, so CONFLICT_REPLACE overwrites an existing row for the
            // same artist instead of failing.
            DatabaseFactory.getUserDatabase().insertWithOnConflict("ArtistLikes", values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
