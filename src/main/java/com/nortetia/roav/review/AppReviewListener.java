package com.nortetia.roav.review;

/**
 * Callbacks through which the review flow asks the host app to act.
 */
public interface AppReviewListener {

    /**
     * 去给应用评分
     */
    void onGotoAppRateNeed();

    /**
     * 跳转亚马逊（活动）
     *
     * @param data 活动数据
     */
    void onGotoAmazonNeed(CampaignPushCheckData data);

    /**
     * 开始聊天
     */
    void onChatWithRoavNeed();
}
