/*
 * Holds three fixed base domains, the relative endpoint paths for app-review and campaign
 * requests, and the domain currently in use.
 */
package com.nortetia.roav.review;

public class ReviewConfig {
    public static final String DOMAIN_ROAV_QA = "http://qa.review-service.example/";
    public static final String DOMAIN_ROAV_CI = "http://ci.review-service.example/";
    public static final String DOMAIN_ROAV_PR = "http://review-service.example/";

    /**
     * This field is static and mutable: setDomain and ReviewManager both overwrite it, and the
     * last write is what every reader sees.
     */
    public static String DOMAIN_ROAV;

    public static final String APP_PUSH_CHECK_URL = "v1/roav/review/app_push_check";
    public static final String APP_PUSH_RECORD_URL="v1/roav/review/app_push_record";


    public static final String CAMPAIGN_LIST_OBTAIN = "v1/roav/review/get_campaign_activity_list";

    public static final String CAMPAIGN_PUSH_CHECK_URL = "v1/roav/review/campaign_push_check_request";
    public static final String CAMPAIGN_PUSH_RECORD_URL="v1/roav/review/campaign_push_record";



    /**
     * This instance method writes the shared static field, so calling it on any ReviewConfig
     * object changes the domain for all.
     */
    public void setDomain(String domain) {
        DOMAIN_ROAV = domain;
    }
}
