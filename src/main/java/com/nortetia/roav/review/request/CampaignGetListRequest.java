/*
 * Request body for fetching the campaign list; Gson skips static fields, so only the base device
 * fields are sent.
 */
package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

public class CampaignGetListRequest extends BaseReviewRequest {
    private static final String CAMPAIGN_GEI_LIST_TRANSACTION = "CampaignGetListTransaction";
    public CampaignGetListRequest(ReviewCheckInfo checkInfo) {
        super(checkInfo);
    }
}
