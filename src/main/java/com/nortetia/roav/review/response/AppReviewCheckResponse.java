package com.nortetia.roav.review.response;

/**
 * 评分推送接口返回
 */
public class AppReviewCheckResponse extends BaseCheckResponse {

    /** is_pushable字段是0 或者1，0代表这个用户几天内已经推送过，不进行弹出dialog操作 */
    public boolean is_pushable;

}
