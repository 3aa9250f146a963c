/*
 * Contract the retrieve-password screen calls to submit an email and to release presenter data.
 */
package com.zenvaria.app.roav.fmplayer.account.retrieve;

import com.nortetia.roav.base.presenter.IPresenter;

public interface IRetrievePasswordPresenter extends IPresenter<IRetrievePasswordView> {

    void submitEmail(String email);

    void destroyData();
}
