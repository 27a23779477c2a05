package com.bridania.master.model;

import com.bridania.master.modelcore.TableLoader;

/**
 * A review of a vendor: a row of the VendorReviews table.
 */
public class VendorReview extends Review {

    public static final TableLoader LOADER = new ReviewLoader(ModelType.VENDOR_REVIEW, "VendorReviews", "VendorReviewId", "PoiId") {
        @Override
        Review newReview() {
            return new VendorReview();
        }
    };

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_REVIEW;
    }
}
