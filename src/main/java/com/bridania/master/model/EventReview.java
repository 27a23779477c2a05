package com.bridania.master.model;

import com.bridania.master.modelcore.TableLoader;

/**
 * A review of an event: a row of the EventReviews table.
 */
public class EventReview extends Review {

    public static final TableLoader LOADER = new ReviewLoader(ModelType.EVENT_REVIEW, "EventReviews", "EventReviewId", "EventId") {
        @Override
        Review newReview() {
            return new EventReview();
        }
    };

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_REVIEW;
    }
}
