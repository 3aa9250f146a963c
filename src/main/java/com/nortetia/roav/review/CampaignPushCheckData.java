/*
 * Plain holder of one campaign's public string fields, read directly by the dialogs that show it.
 */
package com.nortetia.roav.review;

public class CampaignPushCheckData {
    public String campaign_name;
    public String url;
    public String title;
    public String description;
    public String pic_url;
    public String url_ex;

}
