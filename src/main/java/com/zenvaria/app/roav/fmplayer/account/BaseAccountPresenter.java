/*
 * Sends account-service HTTP requests for subclass presenters while keeping a progress dialog up
 * on the bound activity. sendRequest shows the dialog on the UI thread and hands the request to an
 * OkHttpRequestService built over AccountHttpEngine's shared instance. On success, error or cancel
 * it reports the request tag, outcome and elapsed milliseconds to Tracker, hides the dialog, and
 * then passes the result to the caller's callback. One lazily created dialog is shared by every
 * request, and mPendingDialogRequests counts how many are still open; destroy dismisses a dialog
 * still showing when the screen goes away.
 */
package com.zenvaria.app.roav.fmplayer.account;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.qc.app.common.net.AccountHttpEngine;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.ProcessingDialog;
import com.nortetia.roav.base.presenter.BasePresenter;
import com.nortetia.roav.base.ui.IView;
import com.nortetia.roav.base.vo.ErrorVo;
import com.nortetia.roav.network.OkHttpRequestService;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseAccountPresenter<X extends IView> extends BasePresenter<X> {
    private OkHttpRequestService mOkHttpRequestService;
    protected Activity mActivity;
    private ProcessingDialog mProcessingDialog;
    /**
     * Counts requests that have shown the dialog and not yet finished. It is only changed inside
     * runOnUiThread blocks, so it is read and written on the main thread.
     */
    private int mPendingDialogRequests;

    public BaseAccountPresenter(Activity activity) {
        mActivity = activity;
        mOkHttpRequestService = new OkHttpRequestService(AccountHttpEngine.getInstance());
    }

    /**
     * Reuses a single dialog and counts the requests waiting on it, so it stays shown until the
     * last of them ends.
     */
    private void showProcessingDialog() {
        mPendingDialogRequests++;
        if (mProcessingDialog == null) {
            mProcessingDialog = new ProcessingDialog(mActivity, false);
        }
        if (!mProcessingDialog.isShowing()) {
            mProcessingDialog.show();
        }
    }

    /**
     * Decrements the count, never below zero, and dismisses only when it reaches zero. For two
     * overlapping requests the count goes 1, then 2, then 1 when the first ends (the dialog
     * stays), then 0 when the second ends (the dialog is dismissed).
     */
    private void hideProcessingDialog() {
        if (mPendingDialogRequests > 0) {
            mPendingDialogRequests--;
        }
        if (mPendingDialogRequests == 0 && mProcessingDialog != null && mProcessingDialog.isShowing()) {
            mProcessingDialog.dismiss();
        }
    }

    public String getCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) CustomApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        //获取SIM卡的国家码，CN 为中国
        String simCountryIso = telephonyManager.getSimCountryIso();
        Log.d(TAG, "simCountryIso: " + simCountryIso);
        return simCountryIso;
    }

    /**
     * The request's tag must be a String or null, because each outcome casts request.tag() to
     * String for the tracker event. The caller's callback is invoked directly on whatever thread
     * the service reports on; only the dialog work is moved to the UI thread.
     */
    protected void sendRequest(Request request, AccountRequestCallback callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is finishing or destroyed, so nothing is
                // attached to a window that is going away; the matching hide checks the same
                // condition.
                if (!mActivity.isFinishing() &&
                        !mActivity.isDestroyed()) {
                    showProcessingDialog();
                }
            }
        });

        // Taken before sending, so the tracked duration in milliseconds covers queueing as well as
        // the network round trip.
        long startTime = System.currentTimeMillis();

        mOkHttpRequestService.sendRequest(request, new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse response) {
                Tracker.sendNetEvent("Roav", (String) request.tag(), String.valueOf(response.code()), null, String.valueOf(System.currentTimeMillis() - startTime));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing() &&
                                !mActivity.isDestroyed()) {
                            hideProcessingDialog();
                        }
                    }
                });
                callback.onSuccess(response);
            }

            @Override
            public void onError(ResponseError responseError) {
                Tracker.sendNetEvent("Roav", (String) request.tag(), String.valueOf(responseError.http_code), responseError.error, String.valueOf(System.currentTimeMillis() - startTime));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing() &&
                                !mActivity.isDestroyed()) {
                            hideProcessingDialog();
                        }
                    }
                });
                callback.onError(responseError);
            }

            @Override
            public void onCancel(String tag) {
                // A cancel has no HTTP status, so the status field is null and the error field
                // reads "cancelled".
                Tracker.sendNetEvent("Roav", (String) request.tag(), null, "cancelled", String.valueOf(System.currentTimeMillis() - startTime));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing() &&
                                !mActivity.isDestroyed()) {
                            hideProcessingDialog();
                        }
                    }
                });
                callback.onCancel(tag);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo vo) {
        if (!transactions.isMyTransaction(vo)) {
            return;
        }
    }


    public void destroy() {
        if (mProcessingDialog == null) return;
        if (mProcessingDialog.isShowing()) {
            mProcessingDialog.dismiss();
            mProcessingDialog = null;
        }

    }
}
