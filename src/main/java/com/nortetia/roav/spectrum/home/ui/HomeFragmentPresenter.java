package com.nortetia.roav.spectrum.home.ui;

import android.app.Activity;

import com.nortetia.roav.review.AppReviewListener;
import com.nortetia.roav.review.CampaignPushCheckData;
import com.nortetia.roav.review.ReviewCheckInfo;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.spectrum.home.presenter.IHomeFragmentView;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.ReviewTitleFactory;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;

/**
 * Background work of the Spectrum home page: the passive firmware check (its answer arrives as a
 * CheckUpdateResponseEvent) and the app-review / campaign prompt.
 */
public class HomeFragmentPresenter {

    private final IHomeFragmentView view;

    public HomeFragmentPresenter(IHomeFragmentView view) {
        this.view = view;
    }

    public void checkUpdate() {
        // The answer arrives later as a CheckUpdateResponseEvent, not as a return value.
        CheckUpdatemanager.getInstance().checkUpdateNagetive();
    }

    /**
     * Same request as the Spectrum settings campaign list: hardware as device type, the valid
     * serial, the current firmware as rom version. "hasUseFunction" is set by LEDStateManager once
     * the user picked a colour of their own.
     */
    public void checkReview(Activity activity) {
        // A null activity skips the whole review check.
        if (activity == null) return;
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        boolean hasUseFunction = DeviceSpUtil.getDeviceHelper(activity).getBoolean("hasUseFunction", false);
        ReviewManager reviewManager = ReviewManager.getInstance();
        reviewManager.init(activity, hasUseFunction, preferenceUtil.isShowAppReview(),
                ReviewTitleFactory.getReviewTitle(activity));
        // The device type comes from "deviceHardWare" of the device preferences. appType is fixed
        // to "RoavCharger" for this app.
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder()
                .deviceType(DeviceSpUtil.getDeviceHelper(activity).getString("deviceHardWare"))
                .sn(VersionUtils.getValidSN())
                .romVersion(CheckUpdatemanager.getInstance().getCurrentFirmVersion())
                .appType("RoavCharger")
                .statisticsClientId(SystemUtil.getAndroidId(activity))
                .build();
        // The listener may be called later, after this method has returned.
        reviewManager.startReview(activity, AppConfig.DOMAIN_ROAV, reviewCheckInfo, new AppReviewListener() {
            @Override
            public void onGotoAppRateNeed() {
                view.goToAppRate();
                // Recorded only after the rate page is asked for. The flag is read back through
                // isShowAppReview on the next check.
                preferenceUtil.setHasShowAppReview(true);
            }

            @Override
            public void onGotoAmazonNeed(CampaignPushCheckData data) {
                view.gotoAmazon(data);
            }

            @Override
            public void onChatWithRoavNeed() {
                view.chatWithRoav();
            }
        });
    }
}
