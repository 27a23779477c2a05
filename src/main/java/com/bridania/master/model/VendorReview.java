package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

/**
 * A row of the VendorReviews table.
 */
public class VendorReview extends Model implements ReviewModel {

    public static final TableLoader LOADER = new TableLoader(ModelType.VENDOR_REVIEW, "VendorReviews",
            "VendorReviewId INTEGER PRIMARY KEY,PoiId INTEGER,Title TEXT,ReviewText TEXT,Rating REAL,ReviewDateTime INTEGER") {
        @Override
        public Model loadModel(Cursor c) {
            VendorReview review = new VendorReview();
            review.id = readLong(c, "VendorReviewId");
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
        return ModelType.VENDOR_REVIEW;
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
