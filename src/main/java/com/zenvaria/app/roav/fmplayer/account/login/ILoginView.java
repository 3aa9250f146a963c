/*
 * Marker view type that pairs the login screen with ILoginPresenter; it adds no methods.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import com.nortetia.roav.base.ui.IView;

public interface ILoginView extends IView<ILoginPresenter> {

}
