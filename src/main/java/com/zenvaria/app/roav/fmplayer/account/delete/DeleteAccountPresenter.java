/*
 * Builds and sends the delete-account request and relays the outcome to the bound
 * IDeleteAccountView. It posts an empty JSON body to the "registrations/destroy_user" path, tagged
 * "delete_account" so the base class's tracker event names it.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import android.app.Activity;

import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.qc.app.common.event.EmptyRequest;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;

import okhttp3.Request;

public class DeleteAccountPresenter extends BaseAccountPresenter<IDeleteAccountView> {

    public DeleteAccountPresenter(Activity activity) {
        super(activity);
    }

    public void deleteAccount(){
        Request request = new AccountRequestBuilder()
                .extendUrl("registrations/destroy_user")
                .postJson(new EmptyRequest())
                .tag("delete_account")
                .build();

        // The base class shows and hides the processing dialog around this request. A success
        // calls deleteSuccess, and an error passes the server's error text to deleteError.
        sendRequest(request, new AccountRequestCallback() {

            @Override
            public void onSuccess(AccountResponse response) {
                view.deleteSuccess();
            }

            @Override
            public void onError(ResponseError responseError) {
                view.deleteError(responseError.error);
            }

        });
    }

}
