/*
 * Contract for the review flow: init supplies the context, two gating flags and the dialog texts,
 * startReview then runs the checks against a domain for one device, and reportCampaignResult
 * records how a campaign ended.
 */
package com.nortetia.roav.review;

import android.app.Activity;
import android.content.Context;

public interface IReviewManager {

    void init(Context context, boolean hasUseFunction, boolean hasShowAppReview, ReviewTitles reviewTitles);

    Context getContext();

    /**
     * 开始评价的检查流程
     *
     * @param activity 主界面
     * @param domain   域名
     * @param info     设备信息
     */
    void startReview(Activity activity, String domain, ReviewCheckInfo info, AppReviewListener listener);

    /**
     * 上报活动结果。
     */
    void reportCampaignResult(int result, boolean hasGetMail, String campaignName, String campaignUrl);


}
