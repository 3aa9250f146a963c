/*
 * Shows the signed-in account's summary, read from the "account" preferences file: the email or
 * nickname, an icon for the sign-in type, and links to delete the account or, for email accounts,
 * reset the password. It closes itself when a LogoutEvent arrives, such as the one
 * DeleteAccountActivity posts after a successful delete.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.retrieve.RetrievePasswordActivity;
import com.qc.app.common.account.LogoutEvent;
import com.qc.app.common.tracker.Tracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseRoavVivaActivity {

    private TextView accountTitle;
    private ImageView userIcon;
    private TextView accountUsername;
    private TextView manageTitle;
    private RelativeLayout changeContainer;
    private RelativeLayout accountDeleteContainer;
    private String email;
    private RelativeLayout accountContainer;
    private ImageView backIv;

    @Override
    protected int getLayout() {
        return R.layout.activity_account;
    }

    @Override
    protected void initViews() {
        accountTitle = (TextView) findViewById(R.id.account_title);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        accountUsername = (TextView) findViewById(R.id.account_username);
        manageTitle = (TextView) findViewById(R.id.manage_title);
        changeContainer = (RelativeLayout) findViewById(R.id.change_container);
        accountDeleteContainer = (RelativeLayout) findViewById(R.id.account_delete_container);
        accountContainer = (RelativeLayout) findViewById(R.id.account_container);
        backIv = (ImageView) findViewById(R.id.account_back);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(LogoutEvent event) {
        finish();
    }

    private String niceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used below are assigned in initViews, so they must be bound by the time
        // super.onCreate returns, or these calls hit null fields.
        super.onCreate(savedInstanceState);
        SPHelper spHelper = SPHelper.get(this, "account");
        email = spHelper.getString("email");
        // account_type decides which row and icon appear. Only type 2 makes the change-password
        // row visible; for any other type it keeps its layout visibility.
        int type = spHelper.getInt("account_type");
        if(type == 2){
            changeContainer.setVisibility(View.VISIBLE);
        }
        accountDeleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this,DeleteAccountActivity.class));
                Tracker.sendEvent("Other","UserCenter_Account_Delete");
            }
        });
        changeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,RetrievePasswordActivity.class);
                // Passes the stored email, which may be null, under the key "email".
                intent.putExtra("email",email);
                startActivity(intent);
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        niceName = spHelper.getString("nick_name");
        // If neither an email nor a nickname is saved, the account block and its title are hidden.
        // Otherwise the email is shown, with the nickname as the fallback.
        if(email==null && niceName==null){
            accountTitle.setVisibility(View.GONE);
            accountContainer.setVisibility(View.GONE);
        }
        accountUsername.setText(email == null ? niceName : email);
        // Starts at 0, but every branch below assigns a drawable.
        int account_icon = 0;
        // 0 = Facebook, 2 = e-mail account, anything else = Google
        if (type == 0) {
            account_icon = R.drawable.facebook;
        } else if (type == 2) {
            account_icon = R.drawable.email_login;
        } else {
            account_icon = R.drawable.google;
        }
        userIcon.setImageResource(account_icon);
    }
}
