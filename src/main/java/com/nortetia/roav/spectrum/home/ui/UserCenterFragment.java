/*
 * Shows the user panel inside HomeActivity's drawer, with the account header, feedback, about and
 * logout entries. initViews binds the views and attaches the listeners once, and onResume
 * refreshes the contents each time the fragment resumes. initData picks the guest layout or the
 * signed-in layout from CommonPreferenceUtil's skip flag. onResume then fills the greeting, email
 * and account icon from the "account" SPHelper store. The listeners cast getActivity() to
 * HomeActivity, so the fragment must be hosted there, and the isLogin field set by initData
 * decides what a tap on the account row does.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.nortetia.roav.utils.storage.SPHelper;

public class UserCenterFragment extends BaseRoavVivaFragment {
    TextView mUserEmail;
    ImageView iconView;
    TextView welcome;
    TextView loginTv;
    ImageView divider;
    RelativeLayout userRl;
    TextView userCenterFeedback;
    TextView userCenterAbout;
    TextView accountLogout;


    RelativeLayout accountLayout;


    @Override
    protected int getLayout() {
        return R.layout.fragment_user_center;
    }

    @Override
    protected void initViews() {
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

        initListener();
    }

    /**
     * Set only by initData and true when the skip flag is set, in which case a tap on the account
     * row goes to login, not to the account page.
     */
    private boolean isLogin;

    private void initData() {
        // With the skip flag set, only the login text is visible and the logout entry, divider,
        // user row and welcome text are hidden; otherwise the reverse.
        if (CommonPreferenceUtil.getIntance(getContext()).isSkip()) {
            isLogin = true;
            accountLogout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            loginTv.setVisibility(View.VISIBLE);
            userRl.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
        } else {
            isLogin = false;
            divider.setVisibility(View.VISIBLE);
            accountLogout.setVisibility(View.VISIBLE);
            loginTv.setVisibility(View.GONE);
            userRl.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the skip flag before closing the drawer and starting login, so the next
                // initData picks the signed-in layout.
                CommonPreferenceUtil.getIntance(getContext()).setSkip(false);
                ((HomeActivity) getActivity()).toggleDrawer();
                ((HomeActivity) getActivity()).login();
            }
        });

        userCenterFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the feedback chat page from the host activity and records a tracker event.
                RoavVivaWebViewActivity.startChatWithRoav(UserCenterFragment.this.mActivity);
                Tracker.sendEvent("Other", "Other_Feedback");
            }
        });

        userCenterAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, AboutActivity.class));
            }
        });

        accountLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first: only the positive button logs out, and the negative
                // button has no listener, so it just dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.are_you_sure_logout))
                        .setPositiveButton(getString(R.string.logout), (dialog, which) -> {
                            Tracker.sendEvent("Other", "Other_Logout");
                            // After the account is cleared, the drawer is closed and login is
                            // started through HomeActivity.
                            AccountUtils.logout(getContext());
                            ((HomeActivity) getActivity()).toggleDrawer();
                            ((HomeActivity) getActivity()).login();
                        })
                        .setNegativeButton(getString(R.string.back), null)
                        .create()
                        .show();
            }
        });

        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest case repeats the login button's steps: clear skip, close the drawer,
                // start login.
                if (isLogin) {
                    CommonPreferenceUtil.getIntance(getContext()).setSkip(false);
                    ((HomeActivity) getActivity()).toggleDrawer();
                    ((HomeActivity) getActivity()).login();
                } else {
                    // Signed-in users are routed to "/app/account" through ARouter.
                    ARouter.getInstance().build("/app/account").navigation();
                    Tracker.sendEvent("Other", "UserCenter_Account_Click");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs first so that visibility is settled before the text and icon are filled in.
        initData();
        SPHelper helper = SPHelper.get(getContext(), "account");
        String nickName = helper.getString("nick_name");
        String email = helper.getString("email");
        int accountType = helper.getInt("account_type");
        if (!TextUtils.isEmpty(nickName)) {
            welcome.setText(getString(R.string.welcome) + "," + nickName);
        } else {
            welcome.setText(getString(R.string.welcome));
        }
        // The welcome text's top margin is changed on its existing layout params: 35dp when the
        // email line is shown and 70dp when it is hidden.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) welcome.getLayoutParams();
        if (!TextUtils.isEmpty(email)) {
            mUserEmail.setText(email);
            mUserEmail.setVisibility(View.VISIBLE);
            lp.topMargin = GraphUtils.dip2px(getContext(), 35);
            iconView.setVisibility(View.VISIBLE);
        } else {
            mUserEmail.setVisibility(View.GONE);
            lp.topMargin = GraphUtils.dip2px(getContext(), 70);
            iconView.setVisibility(View.GONE);
        }

        // An accountType of 0 selects the facebook icon and 2 selects email_login, and any other
        // value, such as 1, selects google.
        int imgId = accountType == 0 ? R.drawable.facebook : accountType == 2 ? R.drawable.email_login : R.drawable.google;
        iconView.setImageResource(imgId);

    }
}
