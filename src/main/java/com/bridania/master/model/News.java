/*
 * Models a news row that is either loaded from the News table or built in code through the
 * constructors and setters, then turned back into ContentValues for writing. NewsLoader, whose
 * single instance is LOADER, maps rows into News objects and lists the featured ones for
 * DiscoverModel use. An id of 0 means the item has no row yet, which getContentValues honours by
 * leaving NewsId out. smallImageUrl has no setter and is never written, so only loaded items carry
 * an image.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

import java.util.ArrayList;

/**
 * A news item: from the data package, a push message or a proximity reaction.
 */
public class News extends Model implements DiscoverModel {

    public static final NewsLoader LOADER = new NewsLoader();

    /**
     * updatedDate has no setter, so it comes only from the six-argument constructor or the loader;
     * otherwise it stays 0 and is written as 0.
     */
    private long id, createdDate, updatedDate, feedId;
    private String title, text, url, deepLinkUrl, smallImageUrl;

    public News() {
    }

    public News(long id, String title, String text, long createdDate, long updatedDate, long feedId) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.feedId = feedId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    @Override
    public String getDiscoverTitle() {
        return title;
    }

    @Override
    public String getDiscoverImageUrl() {
        // Discover views get the small image here, whereas POI offers its big one.
        return smallImageUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    /**
     * Sets the field that getDeepLinkUrl returns and that getContentValues writes to the
     * DeepLinkUrl column.
     */
    public void setDeepLinkUri(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    /**
     * The row's values; a news item with no id yet leaves the id to the database.
     */
    public ContentValues getContentValues(ContentValues values) {
        // Leaving NewsId out when id is 0 lets the INTEGER PRIMARY KEY column take a new value on
        // insert; the object itself keeps id 0 until setId is called.
        if (id != 0) {
            values.put("NewsId", id);
        }
        // The values object is filled in place and returned, so the caller chooses a fresh or
        // reused one; columns not put here, such as IsFeatured or HasRead, are absent from it.
        values.put("Title", title);
        values.put("Text", text);
        values.put("CreatedDate", createdDate);
        values.put("UpdatedDate", updatedDate);
        values.put("FeedId", feedId);
        values.put("DeepLinkUrl", deepLinkUrl);
        values.put("Url", url);
        return values;
    }

    public static class NewsLoader extends TableLoader {
        /**
         * Private, so LOADER is the only instance made; the column list declares columns loadModel
         * never reads, such as LisnrContentUrl and HasRead.
         */
        private NewsLoader() {
            super(ModelType.NEWS, "News", "NewsId INTEGER PRIMARY KEY,Title TEXT,Text TEXT,CreatedDate INTEGER,"
                    + "UpdatedDate INTEGER,FeedId INTEGER,LisnrContentType TEXT,LisnrContentUrl TEXT,DeepLinkUrl TEXT,"
                    + "IsFeatured BOOLEAN,SmallImageUrl TEXT,BigImageUrl TEXT,HasRead BOOLEAN,Url TEXT");
        }

        /**
         * The featured news items, the newest first.
         */
        public ArrayList<News> loadDiscoverFeaturedNews() {
            // IsFeatured is compared with 1, the stored form of true; the null limit and false
            // flag ask loadModels for no limit.
            return loadModels("SELECT * FROM News WHERE IsFeatured = 1 ORDER BY CreatedDate DESC", null, false);
        }

        @Override
        public Model loadModel(Cursor c) {
            // The constructor covers six columns; the other three are set straight on the private
            // fields, which this nested class can reach because it sits inside News.
            News news = new News(readLong(c, "NewsId"), readString(c, "Title"), readString(c, "Text"),
                    readLong(c, "CreatedDate"), readLong(c, "UpdatedDate"), readLong(c, "FeedId"));
            news.deepLinkUrl = readString(c, "DeepLinkUrl");
            news.url = readString(c, "Url");
            news.smallImageUrl = readString(c, "SmallImageUrl");
            return news;
        }
    }
}
