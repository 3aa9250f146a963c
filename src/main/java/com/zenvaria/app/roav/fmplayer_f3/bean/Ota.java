/*
 * Plain mutable holder for five OTA fields: app name, numeric app version, current version name,
 * device type and a serial number. Each field has a setter and a getter, and toString prints all
 * five together.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

public class Ota {
    private String app_name;
    /**
     * Integer version number, kept apart from the textual current_version_name.
     */
    private int app_version;
    private String current_version_name;
    private String device_type;
    private String roavcam_sn;

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public void setCurrent_version_name(String current_version_name) {
        this.current_version_name = current_version_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setRoavcam_sn(String roavcam_sn) {
        this.roavcam_sn = roavcam_sn;
    }

    public String getApp_name() {
        return app_name;
    }

    public int getApp_version() {
        return app_version;
    }

    public String getCurrent_version_name() {
        return current_version_name;
    }

    public String getRoavcam_sn() {
        return roavcam_sn;
    }

    /**
     * The four string fields are printed inside single quotes and app_version is printed bare; a
     * null string shows as 'null' inside its quotes, because Java string concatenation turns null
     * into the text null.
     */
    @Override
    public String toString() {
        return "Ota{" +
                "app_name='" + app_name + '\'' +
                ", app_version=" + app_version +
                ", current_version_name='" + current_version_name + '\'' +
                ", device_type='" + device_type + '\'' +
                ", roavcam_sn='" + roavcam_sn + '\'' +
                '}';
    }
}
