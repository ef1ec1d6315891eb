/*
 * Callbacks for a review PDF: success, failure, or storage permission denied.
 */
package com.teltevo.talleralpha.callback.review;

import com.teltevo.talleralpha.model.review.Review;

public interface OnCreateReviewPDF {
    void onReviewSuccess(Review review);

    void onReviewFail();

    void onOrderListenerPermissionDenied();
}
