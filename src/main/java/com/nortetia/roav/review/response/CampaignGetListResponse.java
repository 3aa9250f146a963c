/*
 * Adds a private list of campaign entries, readable only through getList, to the base result.
 */
package com.nortetia.roav.review.response;

import java.util.List;

public class CampaignGetListResponse extends BaseCheckResponse {

    private List<CampaignGetListData> list;

    public List<CampaignGetListData> getList(){
        return list;
    }

}
