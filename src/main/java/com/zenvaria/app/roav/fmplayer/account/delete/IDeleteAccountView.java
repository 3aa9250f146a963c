/*
 * Callbacks the delete-account presenter uses to report the result to its screen.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import com.nortetia.roav.base.ui.IView;

public interface IDeleteAccountView extends IView {
    void deleteSuccess();
    void deleteError(String error);

}
