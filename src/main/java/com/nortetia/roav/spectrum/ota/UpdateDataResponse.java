/*
 * Server reply to a firmware update check. It holds version details and, when an update exists,
 * the package to fetch. It is Serializable so that CheckUpdatemanager can cache the whole reply in
 * object storage.
 */
package com.nortetia.roav.spectrum.ota;

import com.nortetia.roav.base.netnew.BaseResponse;

import java.io.Serializable;

public class UpdateDataResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = 1L;
    public String app_name;
    public int app_version;
    public String app_version_name;
    public int upgrade_flag;
    public int current_version;
    public String current_version_name;
    public int upgrade_type;
    public String device_type;
    public boolean force_upgrade;
    /**
     * Null when no update is offered. CheckUpdatemanager sets the need-update flag only when this
     * field is present.
     */
    public AppUpgradeFile full_package;
    public String introduction;

    @Override
    public String toString() {
        // Used for the debug log of each check. full_package is printed through its own toString,
        // or as null.
        return " -------- UpdateDataResponse{" +
                "app_name='" + app_name + '\'' +
                ", app_version=" + app_version +
                ", app_version_name='" + app_version_name + '\'' +
                ", current_version=" + current_version +
                ", current_version_name='" + current_version_name + '\'' +
                ", device_type='" + device_type + '\'' +
                ", force_upgrade=" + force_upgrade +
                ", full_package=" + full_package +
                ", introduction='" + introduction + '\'' +
                ", upgrade_flag=" + upgrade_flag +
                ", upgrade_type=" + upgrade_type +
                '}';
    }

    /**
     * Non-static inner class, so serializing it also writes the enclosing response, which is
     * itself Serializable.
     */
    public class AppUpgradeFile implements Serializable {
        private static final long serialVersionUID = 1L;

        public String file_md5;
        public String file_name;
        public String file_path;
        public int file_size;

        @Override
        public String toString() {
            return "AppUpgradeFile{" +
                    "file_md5='" + file_md5 + '\'' +
                    ", file_name='" + file_name + '\'' +
                    ", file_path='" + file_path + '\'' +
                    ", file_size=" + file_size +
                    '}';
        }
    }


}
