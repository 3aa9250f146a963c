/*
 * Request body for the app review check; it adds nothing to the shared device fields.
 */
package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

public class AppReviewCheckRequest extends BaseReviewRequest {
    public AppReviewCheckRequest( ReviewCheckInfo checkInfo) {
        super(checkInfo);
    }
}
