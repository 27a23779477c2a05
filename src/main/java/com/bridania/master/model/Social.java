package com.bridania.master.model;

/**
 * Tables of the social feeds (posts of the festival's Twitter and Instagram accounts).
 */
public final class Social {
    public static final String[] SQL_CREATE_STRINGS = {
            "CREATE TABLE IF NOT EXISTS SocialPosts(PostId TEXT PRIMARY KEY,Network TEXT,Author TEXT,Text TEXT,"
                    + "ImageUrl TEXT,PostUrl TEXT,CreatedTime INTEGER)",
            "CREATE INDEX IF NOT EXISTS SocialPostsByNetwork ON SocialPosts(Network, CreatedTime)"
    };

    private Social() {
    }
}
