/*
 * Turns the upgrade server's JSON into an OtaUpdateInfo. The version, version name, upgrade flag
 * and introduction must be present, or JSONObject throws. The optional full_package gives the
 * download URL and a size in megabytes. The app name is always "roav_ota", which DownLoadTask uses
 * as the file name.
 */
package com.zenvaria.app.roav.fmplayer_f3.update;

import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class UpdateJSONHandler {
    public static OtaUpdateInfo getOtaUpdateInfo(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        OtaUpdateInfo updateInfo = new OtaUpdateInfo();
        updateInfo.setVersionCode(jsonObject.getInt("app_version"));
        updateInfo.setVersionName(jsonObject.getString("app_version_name"));
        updateInfo.setUpgrade_flag(jsonObject.getInt("upgrade_flag"));
        updateInfo.setChangeLog(jsonObject.getString("introduction"));
        if (!jsonObject.isNull("full_package")) {
            JSONObject fall_package = jsonObject.getJSONObject("full_package");
            updateInfo.setApkUrl(fall_package.getString("file_path"));
            updateInfo.setFileSize(getFileSizeString(fall_package.getLong("file_size")));
        }
        updateInfo.setAppName("roav_ota");
        return updateInfo;
    }

    /**
     * Divides by 1000 twice and keeps one decimal with HALF_DOWN, for example 2500000 → 2.5 →
     * "2.5M" and 1234567 → "1.2M".
     */
    private static String getFileSizeString(long fileSize) {
        BigDecimal decimal = new BigDecimal(fileSize / 1000F);
        decimal = decimal.divide(new BigDecimal(1000), 1, RoundingMode.HALF_DOWN);
        return decimal.toString() + "M";
    }
}
