/*
 * Shows the user center that closes through F2MainActivity's toggleDrawer, either with the
 * signed-in account or with a login link. It routes taps to login, feedback chat, about, logout
 * and the account page. Click handlers are wired once in initViewsAndEvents. On every resume,
 * initData toggles views by the preference skip flag. Then the "account" SPHelper store supplies
 * the nickname, email and account type for the welcome text, the email line with its margin, and
 * the login-type icon. Login and logout both close the drawer before ARouter navigates to
 * "/app/login".
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.AboutActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.BaseWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.storage.SPHelper;

public class UserCenterFragment extends BaseLazyFragment {

    /**
     * Package-private view fields, all bound in initViewsAndEvents before initListener uses them.
     */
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
    protected int getContentViewLayoutID() {
        return R.layout.f2_fragment_user_center;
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
        initListener();
    }

    /**
     * A true skip flag means browsing without an account. The login link is shown, the account
     * details and logout are hidden, and the account row is disabled so tapping it does not open
     * the account page. A false flag reverses every one of these.
     */
    private void initData(){
        if(CommonPreferenceUtil.getIntance(getContext()).isSkip()){
            accountLogout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            loginTv.setVisibility(View.VISIBLE);
            userRl.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
            accountLayout.setEnabled(false);
        }else {
            divider.setVisibility(View.VISIBLE);
            accountLogout.setVisibility(View.VISIBLE);
            loginTv.setVisibility(View.GONE);
            userRl.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
            accountLayout.setEnabled(true);
        }
    }

    private void initListener(){
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ARouter is initialised with the application context before routing. The skip
                // flag is cleared so that the next onResume shows the account view.
                ARouter.init((Application) ContextUtils.getInstance().getContext());
                CommonPreferenceUtil.getIntance(v.getContext()).setSkip(false);
                ((F2MainActivity)getActivity()).toggleDrawer();
                ARouter.getInstance().build("/app/login").navigation();
            }
        });
        userCenterFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat page URL is built by AppConfig with the prefix "F2_".
                BaseWebViewActivity.launch(v.getContext(), getString(R.string.chat_with_roav), AppConfig.getChatUrl(v.getContext(), "F2_"));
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
                // Logout needs confirmation: only the positive button logs out. The negative
                // button has no listener and just dismisses the dialog.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.are_you_sure_logout))
                        .setPositiveButton(getString(R.string.logout), (dialog1, which) -> {
                            AccountUtils.logout(getContext());
                            ((F2MainActivity)getActivity()).toggleDrawer();
                            ARouter.getInstance().build("/app/login").navigation();

                        }).setNegativeButton(getString(R.string.back), null)
                        .create();
                dialog.show();
            }
        });

        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the account page also sends a tracker event.
                ARouter.getInstance().build("/app/account").navigation();
                Tracker.sendEvent("Other", "UserCenter_Account_Click");
            }
        });
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // initData runs first so the skip-flag visibility is set before the account fields fill
        // the views.
        initData();
        SPHelper spHelper = SPHelper.get(getContext(), "account");

        String nickName = spHelper.getString("nick_name");

        String userName = spHelper.getString("email");

        int accountType = spHelper.getInt("account_type");
        // With no nickname the plain welcome string is used. Otherwise the nickname follows a
        // comma with no space, for example welcome text plus "," plus "kai".
        if(TextUtils.isEmpty(nickName)){
            String welcomeStr1 = getString(R.string.welcome);
            welcome.setText(welcomeStr1);
        }else{
            String welcomeStr2 = getString(R.string.welcome) + ","+ nickName;
            welcome.setText(welcomeStr2);
        }
        // The welcome margin is changed on the existing layout params object, chosen below by
        // whether an email is stored.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) welcome.getLayoutParams();
        // With an email stored, the email and icon are shown and the welcome top margin is 35 dp.
        // Without one, both are hidden and the margin grows to 70 dp.
        if(!TextUtils.isEmpty(userName)){
            mUserEmail.setText(userName);
            mUserEmail.setVisibility(View.VISIBLE);
            layoutParams.topMargin = GraphUtils.dip2px(getContext(), 35);
            iconView.setVisibility(View.VISIBLE);
        }else {
            mUserEmail.setVisibility(View.GONE);
            layoutParams.topMargin = GraphUtils.dip2px(getContext(), 70);
            iconView.setVisibility(View.GONE);

        }

        // 0: Facebook login, 2: email login, otherwise Google
        int drawableId;
        // The icon resource is set even when the icon is hidden; a type of 1, or any other value
        // besides 0 and 2, takes the default branch.
        switch (accountType) {
            case 0:
                drawableId = R.mipmap.f2_ic_facebook;
                break;
            case 2:
                drawableId = R.mipmap.f2_ic_email_login;
                break;
            default:
                drawableId = R.mipmap.f2_ic_google;
                break;
        }
        iconView.setImageResource(drawableId);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returning false keeps this fragment off the event bus, so onEventComming receives
        // nothing.
        return false;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }
}
