/*
 * Drives an OBD device over the shared Bluetooth command channel. Request methods build frames
 * that start with 0x9 and pass them to BluetoothDeviceCommandManager.sendCommand. setCommand takes
 * reply frames, routes them by their first two bytes to parsers, and the parsers decode values and
 * call the registered listeners. Each listener kind is held in one static field, so a new
 * registration replaces the old one, and a null listener drops the matching replies. A request's
 * item code, such as 0x7 for faults, is the same second reply byte that setCommand dispatches on.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import android.util.Log;

import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceOBDBehaviorEntity;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceOBDFaultEntity;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceOBDManager {
	/**
	 * Created eagerly, so getInstance returns this object and never builds a second one.
	 */
	private static BluetoothDeviceOBDManager instance = new BluetoothDeviceOBDManager();

	/**
	 * ALL selects the six-value frame decoded in parseRealTimeInfo; each other code selects a
	 * frame that carries one value.
	 */
	public static final class RealTimeDataType {
		public static final int ALL = 0x1;
		public static final int MAF = 0x2, VOL = 0x3, ECT = 0x4, SPD = 0x5,
				RPM = 0x6, IAT = 0x7;
	}

	public static final class OperateState {
		public static final int START = 0x1, STOP = 0x2;
	}

	public interface OnBluetoothDeviceOBDActivateInfoListener {
		public void onBluetoothDeviceOBDActivateInfo(int state);
	}

	public interface OnBluetoothDeviceOBDRealTimeInfoListener {
		public void onBluetoothDeviceOBDRealTimeInfo(int dataType,
				float... value);

		/**
		 * 返回与当前数据类型对应的运行状态指示
		 * 
		 * @param dataType
		 * @param dPoints
		 * @param state
		 *            运行状态
		 */
		public void onBluetoothDeviceOBDRealTimeStatus(int dataType, int dPoints,
				boolean state);
	}

	private static OnBluetoothDeviceOBDRealTimeInfoListener realTimeInfoListener;

	/**
	 * 注册OBD实时数据信息侦听器
	 * 
	 * @param listener
	 */
	public void setOnbluetoothDeviceOBDRealTimeInfoListener(
			OnBluetoothDeviceOBDRealTimeInfoListener listener) {
		realTimeInfoListener = listener;
	}

	/**
	 * 
	 * @param start
	 *            开始或停止数据采样
	 * @param points
	 *            取值范围1~7
	 */
	public void setInfoRealTime(boolean start, int points) {
		// Only points 1 to 7 are sent; any other value is logged and nothing goes out, so no reply
		// will follow.
		if (points > 0x0 && points < 0x8) {
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrameInts(0x9, 0x3, 0x2,
							start ? OperateState.START : OperateState.STOP,
							points));
		} else {
			Log.d("command", "命令无效");
		}
	}

	/**
	 * 获取当前实时数据
	 * 
	 * @param dataType
	 *            数据类型，取值范围1~7
	 */
	public void getInfoCurrentData(int dataType) {
		if (dataType > 0x0 && dataType < 0x8) {
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
					.buildFrameInts(0x9, 0x2, 0x4, dataType));
		} else {
			Log.d("command", "命令无效");
		}
	}

	/**
	 * 激活OBD设备
	 */
	public void activateOBDDevice() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0x9, 0x3, 0x1));
	}

	/**
	 * 获取设备激活信息
	 */
	public void getInfoActivate() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0x9, 0x2, 0x1));
	}

	/**
	 * Pattern for the hyphen-joined string from formatTimestamp: the 20 prefix plus the year byte
	 * form yyyy, followed by month, day, hour, minute and second.
	 */
	private final String dateFormat = "yyyy-MM-dd-HH-mm-ss";
	private BluetoothDeviceOBDBehaviorEntity behaviorEntity;

	private BluetoothDeviceOBDFaultEntity faultEntity;
	/**
	 * The same list object is handed to the listener after every batch and is cleared and refilled
	 * by the next batch.
	 */
	private List<BluetoothDeviceOBDBehaviorEntity> behaviorList = new ArrayList<>();
	private List<BluetoothDeviceOBDFaultEntity> faultList = new ArrayList<>();

	private BluetoothDeviceOBDManager() {
	}

	private static OnBluetoothDeviceOBDFaultInfoListener faultInfoListener;

	public interface OnBluetoothDeviceOBDFaultInfoListener {
		public void onBluetoothDeviceOBDFaultInfo(String time, String faultCode);

		public void onBluetoothDeviceOBDFaultInfo(int count, List<BluetoothDeviceOBDFaultEntity> faultList);
	}

	public void setOnbluetoothDeviceOBDFaultInfoListener(OnBluetoothDeviceOBDFaultInfoListener listener) {
		faultInfoListener = listener;
	}

	public void getInfoFault(boolean isHistoryInfo, int count) {
		// History requests send 1 and all other requests send 2; count is sent unchecked.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0x9, 0x2, 0x7,
						isHistoryInfo ? 1 : 2,
						count));
	}

	/**
	 * Appends each byte as a signed decimal after a 20 prefix and separates them with hyphens. No
	 * zero padding is added, so a month byte of 5 appears as 5, not 05.
	 */
	private String formatTimestamp(byte[] src, int offset, int len) {
		StringBuffer sb = new StringBuffer("20");
		sb.append(src[offset]);
		for (int i = offset + 1; i < offset + len; i++) {
			sb.append("-");
			sb.append(src[i]);
		}
		return sb.toString();
	}

	private void parseFaultInfo(byte[] src) {
		// A 10-byte frame holds one fault: the timestamp is in bytes 2-7 and the two-byte code in
		// bytes 8-9, and the code is reported as a hex string.
		if (src.length == 10) {
			if (faultInfoListener != null) {
				faultInfoListener.onBluetoothDeviceOBDFaultInfo(
						BluetoothByteUtils.dateToTimestamp(formatTimestamp(src, 2, 6), dateFormat),
						BluetoothByteUtils.bytesToHexString(new byte[]{src[8], src[9]}));
			}
		} else if (src.length % 8 == 3) {
			if (faultInfoListener == null) {
				return;
			}

			int count = src[2];
			int pack = src.length / 8;
			if (pack == count) {
				faultList.clear();
				for (int i = 1; i <= count; i++) {
					String timestamp = BluetoothByteUtils.dateToTimestamp(formatTimestamp(src, (i - 1) * 8 + 3, 6), dateFormat);
					// i*8+1 equals (i-1)*8+9, which is the byte just after this record's six
					// timestamp bytes.
					faultEntity = new BluetoothDeviceOBDFaultEntity(timestamp,BluetoothByteUtils.bytesToHexString(new byte[]{src[i * 8 + 1], src[i * 8 + 2]}));
					faultList.add(faultEntity);
				}
				faultInfoListener.onBluetoothDeviceOBDFaultInfo(count, faultList);
			} else {
				Log.d("command", "命令无效");
			}
		} else {
			Log.d("command", "命令无效");
		}
	}

	private static OnBluetoothDeviceOBDBehaviorInfoListener behaviorInfoListener;

	public interface OnBluetoothDeviceOBDBehaviorInfoListener {
		public void onBluetoothDeviceOBDBehaviorInfo(String timestamp,
				int warnCode, int pointNum);

		public void onBluetoothDeviceOBDBehaviorInfo(int count,
				List<BluetoothDeviceOBDBehaviorEntity> behaviorList);
	}

	public void setOnbluetoothDeviceOBDBehaviorInfoListener(
			OnBluetoothDeviceOBDBehaviorInfoListener listener) {
		behaviorInfoListener = listener;
	}

	/**
	 * 获取行为信息
	 */
	public void getInfoBehavior(boolean isHistoryInfo, int count) {
		BluetoothDeviceCommandManager
				.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(
						0x9,
						0x2,
						0x5,
                        isHistoryInfo ? 1 : 2,
						count));
	}

	private void parseBehaviorInfo(byte[] src) {
		// An 11-byte frame holds one event: the timestamp in bytes 2-7, an unsigned warn code in
		// byte 8 and a two-byte pointNum in bytes 9-10.
		if (src.length == 11) {
			if (behaviorInfoListener != null) {
				String timestamp = BluetoothByteUtils.dateToTimestamp(formatTimestamp(src, 2, 6), dateFormat);
				int warnCode = BluetoothByteUtils.unsignedByte(src[8]);
				int pointNum = BluetoothByteUtils.bytesToInt(new byte[]{src[9], src[10]});
				behaviorInfoListener.onBluetoothDeviceOBDBehaviorInfo(timestamp, warnCode,pointNum);
			}
		} else if (src.length % 9 == 3) {
			int count = src[2];
			int pack = src.length / 9;
			if (pack == count) {
				behaviorList.clear();
				for (int i = 1; i <= count; i++) {
					String timestamp = BluetoothByteUtils.dateToTimestamp(formatTimestamp(src, (i - 1) * 9 + 3, 6), dateFormat);
					int warnCode = BluetoothByteUtils.unsignedByte((byte) src[i * 9]);
					int pointNum = BluetoothByteUtils.bytesToInt(new byte[]{ src[i * 9 + 1], src[i * 9 + 2]});
					behaviorEntity = new BluetoothDeviceOBDBehaviorEntity(timestamp, warnCode, pointNum);
					behaviorList.add(behaviorEntity);
				}
				if (behaviorInfoListener != null) {
					behaviorInfoListener.onBluetoothDeviceOBDBehaviorInfo(
							count, behaviorList);
				}
			} else {
				Log.d("command", "命令无效");
			}
		} else {
			Log.d("command", "命令无效");
		}

	}

	private static OnBluetoothDeviceOBDIgnitionInfoListener ignitionInfoListener;

	public interface OnBluetoothDeviceOBDIgnitionInfoListener {
		public void onBluetoothDeviceOBDIgnitionInfo(int state);
	}

	public void setOnBluetoothDeviceOBDIgnitionInfoListener(
                                                            OnBluetoothDeviceOBDIgnitionInfoListener listener) {
		ignitionInfoListener = listener;
	}

	public void getInfoCurrentIgnition() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
				.buildFrameInts(0x9, 0x2, 0x8));
	}

	private void parseCurrentIgnition(byte[] src) {
		// Byte 2 is passed on as the ignition state; shorter frames are dropped without a log.
		if (ignitionInfoListener != null && src.length >= 3) {
			ignitionInfoListener.onBluetoothDeviceOBDIgnitionInfo(src[2]);
		}
	}

	public final static class OBDState {
		public static final int ACTIVATED = 0x1, UNIGNITION = 0x3, UNCONNECTED = 0x4, UNKNOW = 0x2;
	}

	private static OnBluetoothDeviceOBDActivateInfoListener activateInfoListener;

	public void setOnBluetoothDeviceOBDActivateInfoListener(
			OnBluetoothDeviceOBDActivateInfoListener listener) {
		activateInfoListener = listener;

	}

	private void parseRealTimeInfo(byte[] src) {
		// Byte 2 holds the data type, so a frame under 3 bytes cannot be read at all.
		if (src.length < 3) {
			Log.d("command", "命令无效");
			return;
		}

		// ALL frames carry six two-byte values from byte 3 onward, in the order they are passed to
		// the listener. Values divided by 100 keep two decimals (raw 1234 gives 12.34). Values
		// with 50 subtracted are offset (raw 90 gives 40). The rest are passed raw.
		if (src[2] == RealTimeDataType.ALL && src.length == 15) {

			if (realTimeInfoListener != null) {
				float acc = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[3],src[4]}) / 100;
				float current = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[5],src[6]}) / 100;
				float v = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[7],src[8]}) - 50;
				float rpm = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[9],src[10]});
				float speed = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[11],src[12]});
				float t = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[13],src[14]}) - 50;
				realTimeInfoListener.onBluetoothDeviceOBDRealTimeInfo(src[2],acc, current, v, rpm, speed, t);
			}

		} else if (src[2] != RealTimeDataType.ALL && src.length == 5) {
			if (realTimeInfoListener != null) {
				switch (src[2]) {
					case RealTimeDataType.MAF:
					case RealTimeDataType.VOL:
						float v = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[3],src[4]}) / 100;
						realTimeInfoListener.onBluetoothDeviceOBDRealTimeInfo(src[2], v);
						break;
					case RealTimeDataType.ECT:
					case RealTimeDataType.IAT:
						float temp = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[3],src[4]}) - 50;
						realTimeInfoListener.onBluetoothDeviceOBDRealTimeInfo(src[2], temp);
						break;
					default:
						float otherData = (float) BluetoothByteUtils.bytesToInt(new byte[]{src[3],src[4]});
						realTimeInfoListener.onBluetoothDeviceOBDRealTimeInfo(src[2], otherData);
						break;
				}
			}
		} else {
			Log.d("command", "命令无效");
		}
	}

	private static OnBluetoothDeviceOBDReceiveCustomCommandListener customCommandListener;

	public interface OnBluetoothDeviceOBDReceiveCustomCommandListener {
		public void onBluetoothDeviceOBDReceiveCustomCommand(byte[] customCmd);
	}

	public void setOnBluetoothDeviceOBDReceiveCustomCommandListener(
			OnBluetoothDeviceOBDReceiveCustomCommandListener listener) {
		customCommandListener = listener;
	}

	public void setCustomCommand(int... args) {
		// Sends args under group 0x5, the group whose replies setCommand hands to the
		// custom-command listener.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(
				0x9,
				0x5, 1, args));
	}

	/**
	 * 指令接口
	 */
	public void setCommand(byte[] src) {
		// Byte 0 selects the reply group and byte 1 the item; an unknown code in either byte is
		// ignored without a log.
		if (src == null || src.length < 2) {
			Log.d("command", "命令无效");
			return;
		}
		switch (src[0]) {
		case 0x2:
			switch (src[1]) {
			case 0x1:
				// Group 0x2 accepts an activation frame of any length from 3 bytes up, while group
				// 0x4 below requires exactly 3 bytes.
				if (activateInfoListener != null && src.length >= 3) {
					activateInfoListener
							.onBluetoothDeviceOBDActivateInfo(src[2]);
				}
				break;
			case 0x4:
				parseRealTimeInfo(src);
				break;
			case 0x5:
				parseBehaviorInfo(src);
				break;
			case 0x7:
				parseFaultInfo(src);
				break;
			case 0x8:
				parseCurrentIgnition(src);
				break;
			}
			break;
		case 0x4:
			switch (src[1]) {
			case 0x1:
				if (src.length != 3) {
					Log.d("command", "命令无效");
					break;
				}
				if (activateInfoListener != null) {
					activateInfoListener
							.onBluetoothDeviceOBDActivateInfo(src[2]);
				}
				break;
			case 0x2:
				// Status frames are 5 bytes: data type, sample points, and a running flag that is
				// true only when byte 4 is 1.
				if (src.length == 5) {
					if (realTimeInfoListener != null) {
						realTimeInfoListener.onBluetoothDeviceOBDRealTimeStatus(
								src[2], src[3], src[4] == 1);
					}
				} else {
					Log.d("command", "命令无效");
				}
				break;
			case 0x3:
				parseRealTimeInfo(src);
				break;
			case 0x5:
				parseBehaviorInfo(src);
				break;
			case 0x7:
				parseFaultInfo(src);
				break;
			case 0x8:
				parseCurrentIgnition(src);
				break;
			}
			break;

		case 0x5:
			if (customCommandListener != null) {
				// Strips the two routing bytes so the listener gets only the payload; a 2-byte
				// frame yields an empty array.
				byte[] customCmd = new byte[src.length - 2];
				System.arraycopy(src, 2, customCmd, 0, src.length - 2);
				customCommandListener.onBluetoothDeviceOBDReceiveCustomCommand(customCmd);
			}
			break;
		}
	}

	public static BluetoothDeviceOBDManager getInstance() {
		if (instance == null) {
			instance = new BluetoothDeviceOBDManager();
		}
		return instance;
	}
}
