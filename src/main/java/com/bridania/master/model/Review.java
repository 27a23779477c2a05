package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

/**
 * A user's review kept as a row: its title, text, rating and time (seconds).
 */
public abstract class Review extends Model implements ReviewModel {

    private long id, reviewDateTime;
    private String title, reviewText;
    private float rating;

    /**
     * The loader of a reviews table: the id column, the column of the reviewed item, then the
     * review's own columns.
     */
    abstract static class ReviewLoader extends TableLoader {
        ReviewLoader(ModelType type, String table, String idColumn, String itemColumn) {
            super(type, table, idColumn + " INTEGER PRIMARY KEY," + itemColumn
                    + " INTEGER,Title TEXT,ReviewText TEXT,Rating REAL,ReviewDateTime INTEGER");
        }

        abstract Review newReview();

        @Override
        public Model loadModel(Cursor c) {
            Review review = newReview();
            review.id = readLong(c, getIdColumnName());
            review.title = readString(c, "Title");
            review.reviewText = readString(c, "ReviewText");
            review.rating = (float) readDouble(c, "Rating");
            review.reviewDateTime = readLong(c, "ReviewDateTime");
            return review;
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getReviewText() {
        return reviewText;
    }

    @Override
    public float getRating() {
        return rating;
    }

    @Override
    public long getReviewDateTime() {
        return reviewDateTime;
    }
}
