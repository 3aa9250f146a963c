/*
 * Builds the account drawer page of the F3 main screen, which shows who is signed in and links to
 * the login, feedback chat, about, logout and account pages. Views are bound once in
 * initViewsAndEvents. onResume redraws them every time the page returns, choosing a guest or
 * signed-in layout from the skip flag in CommonPreferenceUtil and reading the nickname, e-mail and
 * account type from the "account" SPHelper store. The login and logout actions cast the host
 * activity to F3MainActivity to toggle the drawer before routing through ARouter, so this fragment
 * must be hosted by that activity.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.AboutActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.BaseWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.utils.storage.SPHelper;

public class UserCenterFragment extends BaseLazyFragment {


    /**
     * These views are looked up in initViewsAndEvents and stay null before it runs; the listeners
     * and onResume use them without null checks.
     */
    TextView welcome;
    ImageView iconView;
    TextView loginTv;
    TextView userCenterFeedback;
    TextView userCenterAbout;
    RelativeLayout userRl;
    TextView accountLogout;
    ImageView divider;
    TextView mUserEmail;
    RelativeLayout accountLayout;



    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_fragment_user_center;
    }

    @Override
    protected void initViewsAndEvents() {
        mUserEmail = (TextView) findViewById(R.id.account_username);
        iconView = (ImageView) findViewById(R.id.user_icon);
        welcome = (TextView) findViewById(R.id.welcome);
        loginTv = (TextView) findViewById(R.id.login_tv);
        divider = (ImageView) findViewById(R.id.divider);
        userRl = (RelativeLayout) findViewById(R.id.user_rl);
        userCenterFeedback = (TextView) findViewById(R.id.user_center_feedback);
        userCenterAbout = (TextView) findViewById(R.id.user_center_about);
        accountLogout = (TextView) findViewById(R.id.account_logout);
        accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
        // Listeners are attached only after every view above has been found, since each
        // setOnClickListener call needs its view.
        initListener();
    }
    private void initData() {
        // A set skip flag gives the guest layout: only the login link shows, and the account row
        // is disabled so it ignores taps. Otherwise the logout entry, user block and welcome line
        // show, and the row is enabled.
        CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(getContext());
        if(commonPreferenceUtil.isSkip()) {
            accountLogout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            loginTv.setVisibility(View.VISIBLE);
            userRl.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
            accountLayout.setEnabled(false);
        } else {
            divider.setVisibility(View.VISIBLE);
            accountLogout.setVisibility(View.VISIBLE);
            loginTv.setVisibility(View.GONE);
            userRl.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
            accountLayout.setEnabled(true);
        }
    }

    private void initListener() {
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonPreferenceUtil intance = CommonPreferenceUtil.getIntance(v.getContext());
                // Clears the skip flag before routing to login, so the next initData no longer
                // picks the guest layout.
                intance.setSkip(false);
                F3MainActivity f3MainActivity = (F3MainActivity) getActivity();
                f3MainActivity.toggleDrawer();
                ARouter.getInstance().build("/app/login").navigation();
            }
        });

        userCenterFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app web view, titled with the chat string, on the chat address that
                // AppConfig builds for the "F3_" prefix.
                BaseWebViewActivity.launch(v.getContext(), getString(R.string.chat_with_roav), AppConfig.getChatUrl(v.getContext(), "F3_"));
            }

        });

        userCenterAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), AboutActivity.class));
            }
        });

        accountLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout waits for confirmation; the back button has a null listener and only
                // closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.are_you_sure_logout))
                        .setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Context context = getContext();
                                // The session is cleared first, then the drawer is toggled and the
                                // login page is opened.
                                AccountUtils.logout(context);
                                F3MainActivity f3MainActivity = (F3MainActivity) getActivity();
                                f3MainActivity.toggleDrawer();
                                ARouter.getInstance()
                                        .build("/app/login")
                                        .navigation();
                            }
                        })
                        .setNegativeButton(getString(R.string.back), null)
                        .create()
                        .show();
            }
        });

        // Taps on the account row reach here only while the row is enabled, and initData enables
        // it only for the signed-in layout.
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/app/account").navigation();
                // The tracking event is sent after the navigation call, under the category
                // "Other".
                Tracker.sendEvent("Other", "UserCenter_Account_Click");
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData runs on every resume, so a login or logout done on another screen is shown when
        // the user returns.
        initData();
        SPHelper helper = SPHelper.get(getContext(), "account");
        String nickname = helper.getString("nick_name");
        String email = helper.getString("email");
        int type = helper.getInt("account_type");
        if (TextUtils.isEmpty(nickname)) {
            welcome.setText(getString(R.string.welcome));
        } else {
            // The nickname follows the welcome text after a comma with no space; an empty or
            // missing nickname leaves the welcome text on its own.
            welcome.setText(getString(R.string.welcome) + "," + nickname);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) welcome.getLayoutParams();
        if (!TextUtils.isEmpty(email)) {
            mUserEmail.setText(email);
            mUserEmail.setVisibility(View.VISIBLE);
            // When an e-mail is stored, the welcome line sits 35 dp from the top, above the shown
            // e-mail and icon. Without one, both are hidden and the margin grows to 70 dp;
            // GraphUtils.dip2px converts each value to pixels.
            lp.topMargin = GraphUtils.dip2px(getContext(), 35.0F);
            iconView.setVisibility(View.VISIBLE);
        } else {
            mUserEmail.setVisibility(View.GONE);
            lp.topMargin = GraphUtils.dip2px(getContext(), 70.0F);
            iconView.setVisibility(View.GONE);
        }
        // Account type: 0 = Facebook, 2 = e-mail, anything else = Google
        int iconResId;
        if ( type == 0) {
            iconResId = R.mipmap.f3_ic_facebook;
        } else if ( type == 2) {
            iconResId = R.mipmap.f3_ic_email_login;
        } else {
            iconResId = R.mipmap.f3_ic_google;
        }
        // The icon is set even when it is hidden because no e-mail is stored.
        iconView.setImageResource(iconResId);
    }

}
