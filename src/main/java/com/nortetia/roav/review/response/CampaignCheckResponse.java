/*
 * Adds a list of campaign push check entries to the base result code and message.
 */
package com.nortetia.roav.review.response;

import com.nortetia.roav.review.CampaignPushCheckData;

import java.util.List;

/**
 * 活动推送列表接口返回
 */
public class CampaignCheckResponse extends BaseCheckResponse {

    public List<CampaignPushCheckData> list;

}
