/*
 * Common JSON body for every review request: five device and app fields copied from a
 * ReviewCheckInfo at construction, with each field name used as its JSON key.
 */
package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

import java.io.Serializable;

public abstract class BaseReviewRequest implements Serializable {
    String device_type;
    String rom_version;
    String app_type;
    String sn;
    String statistics_client_id;
    public BaseReviewRequest(ReviewCheckInfo checkInfo) {
        // A null checkInfo throws a NullPointerException here.
        device_type = checkInfo.getDeviceType();
        rom_version = checkInfo.getRomVersion();
        app_type = checkInfo.getAppType();
        sn = checkInfo.getSn();
        statistics_client_id = checkInfo.getStatisticsClientId();
    }
}
