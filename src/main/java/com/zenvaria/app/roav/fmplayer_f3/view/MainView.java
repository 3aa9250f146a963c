/*
 * MVP view contract for the main screen: it exposes the TitleView and handles navigation for
 * rating, chat and a CampaignPushCheckData target.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.library.view.MvpView;
import com.nortetia.roav.review.CampaignPushCheckData;

public interface MainView extends MvpView {
    TitleView getTitleView();

    void goToAppRate();

    void chatWithRoav();

    void gotoAmazon(CampaignPushCheckData data);
}
