/*
 * Validates a reset email, checks connectivity and posts a forget-password request. Problems are
 * reported to the view as text, and on success a dialog is shown whose OK button closes the
 * activity.
 */
package com.zenvaria.app.roav.fmplayer.account.retrieve;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.zenvaria.app.roav.fmplayer.account.event.RetrievePasswordRequest;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.utils.string.StringPattern;

public class RetrievePasswordPresenter extends BaseAccountPresenter<IRetrievePasswordView> implements
        IRetrievePasswordPresenter {

    public RetrievePasswordPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void submitEmail(String email) {
        // Checks run in order and stop at the first failure: a malformed address shows the
        // invalid-mail message without testing the network, and no request is sent unless both
        // checks pass.
        if (!StringPattern.isEmail(email)) {
            view.showError(mActivity.getString(R.string.account_error_mail_invalid));
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            view.showError(mActivity.getString(R.string.network_not_available));
            return;
        }

        sendRetrievePasswordRequest(email);
    }

    @Override
    public void destroyData() {
        destroy();
    }

    public void sendRetrievePasswordRequest(String email) {
        // The JSON body carries the email, and the language header is read from the system setting
        // each time a request is sent.
        sendRequest(new AccountRequestBuilder().extendUrl("users/forget_password")
                .postJson(new RetrievePasswordRequest(email))
                .header("X-Application-Language", SystemUtil.getSystemLanguage())
                .tag("forget-password")
                .build(), new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse response) {
                showSuccessDialog();
            }

            @Override
            public void onError(ResponseError error) {
                // The reply can arrive after the view is gone, and in that case the error is
                // dropped.
                if (view == null) {
                    return;
                }
                view.showError(error.error);
            }
        });
    }

    private void showSuccessDialog() {
        // A dialog cannot be shown on a destroyed or finishing activity, so a late success does
        // nothing.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.account_retrieve_password_success))
                .setPositiveButton(mActivity.getString(R.string.f2_btn_ok), (dialog, which) -> mActivity.finish())
                .create()
                .show();
    }
}
