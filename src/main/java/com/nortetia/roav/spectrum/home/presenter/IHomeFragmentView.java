package com.nortetia.roav.spectrum.home.presenter;

import com.nortetia.roav.review.CampaignPushCheckData;

/**
 * What HomeFragmentPresenter asks of the home page: the three outcomes of the review / campaign
 * prompt.
 */
public interface IHomeFragmentView {

    void goToAppRate();

    /**
     * Receives the campaign data returned by the review check.
     */
    void gotoAmazon(CampaignPushCheckData campaignPushCheckData);

    void chatWithRoav();
}
