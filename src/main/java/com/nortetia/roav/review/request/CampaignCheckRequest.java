/*
 * Request body for the campaign check; Gson skips static fields, so only the shared device fields
 * from the base class are sent.
 */
package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

public class CampaignCheckRequest extends BaseReviewRequest {
    private static final String CAMPAIGN_CHECK_TRANSACTION = "CampaignCheckTransaction";
    public CampaignCheckRequest(ReviewCheckInfo checkInfo) {
        super(checkInfo);
    }
}
