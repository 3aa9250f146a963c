package com.qc.app.bt.dao;

/**
 * A cached campaign (promotion) entry for one device type ("F1", "F2", "F3") (table
 * CAMPAIGN_INFO). Entity mapped by {@link CampaignInfoDao}.
 */
public class CampaignInfo {

    private Long id;
    private String campaign_name;
    private String title;
    private String description;
    private String is_read;
    private String pic_url;
    private String url;
    private String url_ex;
    private String device_type;

    public CampaignInfo() {
    }

    public CampaignInfo(Long id, String campaign_name, String title, String description, String is_read,
                        String pic_url, String url, String url_ex, String device_type) {
        this.id = id;
        this.campaign_name = campaign_name;
        this.title = title;
        this.description = description;
        this.is_read = is_read;
        this.pic_url = pic_url;
        this.url = url;
        this.url_ex = url_ex;
        this.device_type = device_type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_ex() {
        return url_ex;
    }

    public void setUrl_ex(String url_ex) {
        this.url_ex = url_ex;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}
