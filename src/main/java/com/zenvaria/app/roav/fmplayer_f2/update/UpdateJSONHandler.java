/*
 * Parses the JSON text of an OTA update check into an OtaUpdateInfo: version code, version name,
 * upgrade flag and change log are required, and the download URL and size are read only when a
 * non-null "full_package" object is present. The app name is always set to the fixed value
 * "roav_ota".
 */
package com.zenvaria.app.roav.fmplayer_f2.update;

import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class UpdateJSONHandler {
    /**
     * Any missing required key or malformed text makes org.json throw, so the caller gets an
     * exception and no partly filled result.
     */
    public static OtaUpdateInfo getOtaUpdateInfo(String jsonString) throws Exception {
        JSONObject dataJson=new JSONObject(jsonString);
        OtaUpdateInfo otaUpdateInfo=new OtaUpdateInfo();
        otaUpdateInfo.setVersionCode(dataJson.getInt("app_version"));
        otaUpdateInfo.setVersionName(dataJson.getString("app_version_name"));
        otaUpdateInfo.setUpgrade_flag(dataJson.getInt("upgrade_flag"));
        otaUpdateInfo.setChangeLog(dataJson.getString("introduction"));
        // isNull is true both when the key is absent and when it holds JSON null, so in either
        // case apkUrl and fileSize are left unset.
        if(!dataJson.isNull("full_package")){
            JSONObject fullPackageJson=dataJson.getJSONObject("full_package");
            otaUpdateInfo.setApkUrl(fullPackageJson.getString("file_path"));
            otaUpdateInfo.setFileSize(getFileSizeString(fullPackageJson.getLong("file_size")));
        }
        otaUpdateInfo.setAppName("roav_ota");
        return otaUpdateInfo;
    }

    /**
     * Bytes to megabytes with one decimal: 2345678 becomes 2345.678f, then 2.345678 at scale 1
     * with HALF_DOWN, giving "2.3M".
     */
    private static String getFileSizeString(long fileSize) {
        return new BigDecimal(fileSize/1000f).divide(new BigDecimal(1000), 1, RoundingMode.HALF_DOWN).toString() + "M";
    }

}
