package com.bridania.master.model;

/**
 * A user's review of an event or a vendor.
 */
public interface ReviewModel {
    String getTitle();

    String getReviewText();

    float getRating();

    /**
     * Seconds since the epoch.
     */
    long getReviewDateTime();
}
