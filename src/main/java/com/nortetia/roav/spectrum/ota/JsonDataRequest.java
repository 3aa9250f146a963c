/*
 * Request body for the firmware update check. The transaction id goes to BaseRequest, and the
 * other constructor arguments fill the public fields.
 */
package com.nortetia.roav.spectrum.ota;

import com.nortetia.roav.base.netnew.BaseRequest;

public class JsonDataRequest extends BaseRequest {
    public int app_version;
    public String device_type;
    public String app_name;
    public String current_version_name;
    public String roavcam_sn;
    public String device;

    /**
     * app_version is the last argument. CheckUpdatemanager passes the numeric firmware version
     * there.
     */
    public JsonDataRequest(String transation, String device_type, String app_name, String current_version_name, String roavcam_sn, int app_version) {
        super(transation);
        this.app_name = app_name;
        this.current_version_name = current_version_name;
        this.roavcam_sn = roavcam_sn;
        this.device_type = device_type;
        this.app_version = app_version;
    }
}
