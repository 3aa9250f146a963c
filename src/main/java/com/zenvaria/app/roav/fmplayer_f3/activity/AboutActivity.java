/*
 * Shows an about screen with the app's version name, the device serial number stored in
 * preferences, and links that open the terms of service and the privacy policy in a web view
 * screen. initViewsAndEvents binds the views, fills in the version and serial text, then sets up
 * the listeners. The back arrow in the title bar closes the screen.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import com.zenvaria.app.roav.fmplayer_f2.activity.BaseWebViewActivity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class AboutActivity extends BaseAppCompatActivity {


    private TitleView titleView;
    private ImageView deviceLogo;
    private TextView wareInfoTv;
    private TextView snTv;
    private TextView termOfServiceTv;
    private TextView privacyPolicyTv;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_about;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        snTv = findViewById(R.id.sn_tv);
        deviceLogo = findViewById(R.id.ic_launcher);
        titleView = findViewById(R.id.title_view);
        wareInfoTv = findViewById(R.id.tv_ware_info);
        termOfServiceTv = findViewById(R.id.term_of_service);
        privacyPolicyTv = findViewById(R.id.privacy_policy);



        // getVersion puts "V " in front of the installed package's versionName, so versionName
        // "1.2.0" is shown as "V 1.2.0".
        wareInfoTv.setText(getVersion());

        // A null or empty stored serial falls back to the fixed default below, so the label never
        // ends with nothing after its prefix.
        String sn = PreferenceUtil.getIntance().getDeviceSn();
        if (sn == null || sn.equals("")){
            //没有数据传入    sn采用默认
            sn = "R5132CB024";
        }
        // The serial is appended straight after the localized prefix string, and no separator is
        // added here.
        snTv.setText(getString(R.string.f3_sn) + sn);

        initListener();
    }

    private String getVersion(){
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return "V " + packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e){
            return "0";
        }
    }

    /**
     * This must run after the views are bound in initViewsAndEvents, because every listener here
     * is set on those fields.
     */
    private void initListener(){
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View leftView) {
                finish();
            }

            @Override
            public void onCenterViewClick(View centerView) {

            }

            @Override
            public void onRightViewClick(View rightView) {

            }
        });

        termOfServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both links use the shared web view screen, each passing a localized title and a
                // fixed URL constant.
                BaseWebViewActivity.launch(view.getContext(),getString(R.string.terms_of_serivce), HttpUrls.TERMS_OF_SERVICE);
            }
        });

        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseWebViewActivity.launch(view.getContext(),getString(R.string.privacy_policy), HttpUrls.PRIVACY_POLICY);
            }
        });

        deviceLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }
}
