/*
 * Request body that records an app review answer: the shared device fields plus like_or_not, which
 * Gson serializes under that exact name.
 */
package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

public class AppReviewRecordRequest extends BaseReviewRequest {
    private static final String APP_REVIEW_RECORD_TRANSACTION = "AppReviewRecordTransaction";
    boolean like_or_not;
    public AppReviewRecordRequest(ReviewCheckInfo checkInfo, boolean likeOrNot) {
        super(checkInfo);
        like_or_not = likeOrNot;
    }
}
