/*
 * Request body that records a campaign visit: the base device fields plus stay duration, whether
 * the user jumped to the campaign, the campaign name and the jump method, each under its
 * snake_case name.
 */
package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

public class CampaignRecordRequest extends BaseReviewRequest {
    private static final String CAMPAIGN_RECORD_TRANSACTION = "CampaignRecordTransaction";
    int campaign_stay_duration;
    boolean is_jump_to_campaign;
    String campaign_name;
    String jump_method;
    /**
     * Values are stored as given with no unit conversion, and a default Gson leaves a null
     * campaignName or jumpMethod out of the JSON.
     */
    public CampaignRecordRequest(ReviewCheckInfo checkInfo, int duration, boolean jump, String campaignName, String jumpMethod) {
        super(checkInfo);
        this.campaign_stay_duration = duration;
        this.is_jump_to_campaign = jump;
        this.campaign_name = campaignName;
        this.jump_method = jumpMethod;
    }
}
