/*
 * Confirms and carries out deletion of the signed-in account. Tapping the delete button opens a
 * confirmation dialog, and only its positive button calls DeleteAccountPresenter.deleteAccount,
 * which reports back through deleteSuccess or deleteError. Either result shows a ToastShowDialog
 * for 2000 ms. On success, the delay ends by clearing the local account, posting LogoutEvent,
 * opening the "/app/login" route and finishing. onDestroy tears down the presenter's processing
 * dialog and any toast still showing.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import android.os.Bundle;
import android.os.Handler;

import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.utils.ToastShowDialog;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.account.LogoutEvent;
import com.qc.app.common.tracker.Tracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

import org.greenrobot.eventbus.EventBus;

public class DeleteAccountActivity extends BaseRoavVivaActivity implements IDeleteAccountView{

    private DeleteAccountPresenter mDeleteAccountPresenter;
    private ToastShowDialog toastShowDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_delete_account;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeleteAccountPresenter = createPresenter();
        mDeleteAccountPresenter.subscribe(this);
        // Created on the main thread during onCreate, so runnables posted to it run on the main
        // looper.
        handler = new Handler();
    }

    @OnClick(R.id.delete_back_iv)
    void deleteBack() {
        finish();
    }

    @OnClick(R.id.btn_delete_account)
    void deleteAccount() {
        // The back button and the back key close this dialog without deleting; a tap outside it
        // does not close it.
        new MaterialDialog.Builder(this)
                .negativeText(R.string.back)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        mDeleteAccountPresenter.deleteAccount();
                        Tracker.sendEvent("Other","UserCenter_Account_Delete_Comfirm");
                    }
                })
                .title(R.string.confirm_delete)
                .content(R.string.delete_out_side)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .show();
    }

    private Handler handler;

    @Override
    public void deleteSuccess() {
        // The result can arrive after the screen has started closing. Building and showing a
        // dialog then would attach it to a window that is going away, so the result is dropped.
        if (isDestroyed() || isFinishing()) return;
        toastShowDialog = new ToastShowDialog.Builder()
                .imageIcon(R.drawable.selete)
                .message(getResources().getString(R.string.account_delete_forever))
                .context(this)
                .build();
        toastShowDialog.show();
        // After 2000 ms the toast is dismissed and logout follows in this order: local account
        // data is cleared, LogoutEvent is posted so listeners such as AccountActivity close, the
        // login route is opened, and then this screen finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeleteAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toastShowDialog != null && toastShowDialog.isShowing()) {
                            toastShowDialog.dismiss();
                        }
                        AccountUtils.deleteLogout(DeleteAccountActivity.this);
                        EventBus.getDefault().post(new LogoutEvent());
                        ARouter.getInstance()
                                .build("/app/login")
                                .navigation();
                        finish();
                    }
                });
            }
        }, 2000);
        Tracker.sendEvent("Other","UserCenter_Account_Delete_Success");
    }


    @Override
    public void deleteError(String error) {
        if (isDestroyed() || isFinishing()) return;
        toastShowDialog = new ToastShowDialog.Builder()
                .imageIcon(R.drawable.delete_failed)
                .message(getResources().getString(R.string.delete_try))
                .context(this)
                .build();
        toastShowDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeleteAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toastShowDialog != null && toastShowDialog.isShowing()) {
                            toastShowDialog.dismiss();
                        }
                    }
                });
            }
        }, 2000);
        Tracker.sendEvent("Other","UserCenter_Account_Delete_Failed");
    }

    @Override
    public DeleteAccountPresenter createPresenter() {
        return new DeleteAccountPresenter(this);
    }

    /**
     * The presenter's destroy dismisses its processing dialog if it is still showing; the toast is
     * dismissed here as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeleteAccountPresenter != null) {
            mDeleteAccountPresenter.destroy();
        }

        if (toastShowDialog == null) return;
        if (toastShowDialog.isShowing()) {
            toastShowDialog.dismiss();
            toastShowDialog = null;
        }

    }
}
