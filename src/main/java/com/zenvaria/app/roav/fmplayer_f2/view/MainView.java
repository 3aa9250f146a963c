/*
 * MVP view contract exposing a TitleView and actions for chat, app rating, and a navigation driven
 * by CampaignPushCheckData.
 */
package com.zenvaria.app.roav.fmplayer_f2.view;

import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.library.view.MvpView;
import com.nortetia.roav.review.CampaignPushCheckData;

public interface MainView extends MvpView {

    void chatWithRoav();

    TitleView getTitleView();

    void goToAppRate();

    void gotoAmazon(CampaignPushCheckData data);
}
