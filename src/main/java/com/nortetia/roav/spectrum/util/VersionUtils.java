/*
 * Turns dotted three-part firmware versions into integers so they can be compared, and turns
 * integers back into version strings. It also checks 16-character device serials against per-model
 * prefixes. getValidSN reads the stored serial. If that serial fails the general check, it
 * substitutes a fixed serial chosen by the Bluetooth device name prefix.
 */
package com.nortetia.roav.spectrum.util;

import android.text.TextUtils;

import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.string.StringUtils;

public class VersionUtils {
	public static final int ROAV_SPECTRUM_HALO_LITE = 0;
	public static final int ROAV_SPECTRUM = 1;
	public static final int ROAV_HALO = 2;
	public static final int SPECTRUM_LITE = 3;
	private static final int factor = 1000;
	private static final int VALID_SN_LENGTH = 16;

	/**
	 * 固件版本比较
	 */
	public static final boolean compareFirmwareVersion(String currentVersion, String newVersion) throws Exception {
		// Empty input throws IllegalArgumentException here; other malformed versions throw a plain
		// Exception from translateFirmwareVersion.
		if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(newVersion)) {
			throw new IllegalArgumentException("version is not valid");
		}
		int current = translateFirmwareVersion(currentVersion);
		int newOne = translateFirmwareVersion(newVersion);

		// True only when the new version is strictly higher; equal versions give false.
		return newOne > current;
	}

	/**
	 * 固件版本转换成整数比较
	 */
	public static int translateFirmwareVersion(String version) throws Exception {
		if (TextUtils.isEmpty(version))
			throw new Exception("current version is invalid!");
		String[] versions = version.split("\\.");
		if (versions.length != 3) {
			throw new Exception("current version is invalid!");
		}
		int bigV = StringUtils.parseInt(versions[0], -1);
		int middleV = StringUtils.parseInt(versions[1], -1);
		int smallV = StringUtils.parseInt(versions[2], -1);

		// Any part that parses to a negative value, including the -1 default, rejects the version.
		if (bigV < 0 || middleV < 0 || smallV < 0) {
			throw new Exception("current version is invalid!");
		}

		// Example: "1.2.3" gives 1*1000000 + 2*1000 + 3 = 1002003. Parts are only distinct below
		// 1000, so "1.0.1000" maps to the same number as "1.1.0".
		return bigV * factor * factor + middleV * factor + smallV;
	}

    /**
     * Reverses the encoding: 1002003 gives first 1, second (1002003-1000000)/1000 = 2 and third 3,
     * so "1.2.3".
     */
    public static String translateFirmwareVersion(int versionNum) {
        int first = versionNum / (1000 * 1000);
        int second = (versionNum - first * (1000 * 1000)) / 1000;
        int third = (versionNum - first * (1000 * 1000) - second * 1000);
        return first + "." + second + "." + third;
    }

	/**
	 * 判断sn是否合格
	 */
	public static boolean isValidSpectrumSn(int type, String sn) {
		if (sn == null || sn.length() != VALID_SN_LENGTH) {
			return false;
		}
        // "R512" is a prefix of the three model prefixes, so this type accepts a serial for any of
        // those models.
        if (type == ROAV_SPECTRUM_HALO_LITE) {
            return sn.startsWith("R512");
        } else if (type == ROAV_SPECTRUM) {
			return sn.startsWith("R5121");
		} else if (type == ROAV_HALO) {
			return sn.startsWith("R5122");
		} else if (type == SPECTRUM_LITE) {
			return sn.startsWith("R5123");
		}

		return false;
	}

	/**
	 * 判断串号有效性
	 */
	public static String getValidSN() {
		CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(ContextUtils.getInstance()
				.getContext());
		String SNStr = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext()).getString(
				"f3_device_sn");
		if (!VersionUtils.isValidSpectrumSn(VersionUtils.ROAV_SPECTRUM_HALO_LITE, SNStr)) {
			// The Bluetooth device name must be non-null here, or toUpperCase throws.
			String devieNameStr = commonPreferenceUtil.getBluetoothDeviceName().toUpperCase();
			if (devieNameStr.startsWith("ROAV SPECTRUM")) {
				// 临时设置
				SNStr = "R5121X0000001111";
			} else if (devieNameStr.startsWith("ROAV HALO")) {
				// 临时设置
				SNStr = "R5122X0000001111";
			} else if (devieNameStr.startsWith("SPECTRUMLITE")) {
				// 临时设置
				SNStr = "R5123X0000001111";
			}
		}
		// When no name prefix matches, the stored value is returned as read, even if null or
		// invalid.
		return SNStr;
	}

}
