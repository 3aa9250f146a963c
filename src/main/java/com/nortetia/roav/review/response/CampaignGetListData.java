/*
 * Plain holder for one campaign list entry, with every field, is_read included, kept as a String.
 */
package com.nortetia.roav.review.response;

/**
 *
 * 根据返回什么添加什么字段,推送不知道具体字段。
 */
public class CampaignGetListData {
    public String title;
    public String description;
    public String campaign_name;
    public String url;
    public String pic_url;
    public String url_ex;
    public String is_read;

}
