package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

/**
 * A row of the EventReviews table.
 */
public class EventReview extends Model implements ReviewModel {

    public static final TableLoader LOADER = new TableLoader(ModelType.EVENT_REVIEW, "EventReviews",
            "EventReviewId INTEGER PRIMARY KEY,EventId INTEGER,Title TEXT,ReviewText TEXT,Rating REAL,ReviewDateTime INTEGER") {
        @Override
        public Model loadModel(Cursor c) {
            EventReview review = new EventReview();
            review.id = readLong(c, "EventReviewId");
            review.title = readString(c, "Title");
            review.reviewText = readString(c, "ReviewText");
            review.rating = (float) readDouble(c, "Rating");
            review.reviewDateTime = readLong(c, "ReviewDateTime");
            return review;
        }
    };

    private long id, reviewDateTime;
    private String title, reviewText;
    private float rating;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_REVIEW;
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
