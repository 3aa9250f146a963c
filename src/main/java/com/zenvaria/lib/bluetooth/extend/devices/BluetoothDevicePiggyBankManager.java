/*
 * Drives a piggy bank device over the shared Bluetooth command channel. Setters and getters build
 * frames with group 0xb and send them through BluetoothDeviceCommandManager. setCommand routes
 * reply frames by their first two bytes to parsers, which call the static listeners. Money amounts
 * travel as six decimal digits, one per byte, with the single amount in the high nibble and the
 * total in the low nibble. Digits run from least significant first and include one decimal place;
 * buildMoneyPayload encodes this layout and the two nibble parsers decode it.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;

import java.util.Arrays;

public class BluetoothDevicePiggyBankManager {
	/**
	 * Created eagerly, so getInstance returns this object and never builds a second one.
	 */
	private static BluetoothDevicePiggyBankManager instance = new BluetoothDevicePiggyBankManager();
	private static OnBluetoothDevicePiggyBankMoneyListener moneyListener;
	private static OnBluetoothDevicePiggyBankAccessCheckListener accessCheckListener;

	// 传入高低位数据与低四位相关
	private float parseLowNibbleAmount(byte[] src, int offset) {
		StringBuffer sb = new StringBuffer();
		// Reads the six bytes from offset+5 down to offset, so the byte at offset holds the last
		// digit and the point goes just before it. Bytes 0x36, 0x25, 0x14, 0, 0, 0 give the low
		// nibbles "00045.6", which parses to 45.6.
		for (int i = 5; i >= 0; i--) {
			if (i == 0)
				sb.append(".");
			sb.append(BluetoothByteUtils.unsignedByte((byte) src[i + offset]) % 16);
		}
		return Float.parseFloat(sb.toString());
	}

	// 传入高低位数据与高四位相关
	private float parseHighNibbleAmount(byte[] src, int offset) {
		StringBuffer sb = new StringBuffer();
		for (int i = 5; i >= 0; i--) {
			if (i == 0)
				sb.append(".");
			// Same layout as parseLowNibbleAmount but takes the high nibbles; the same bytes give
			// "00012.3", which parses to 12.3.
			sb.append(BluetoothByteUtils.unsignedByte((byte) src[i + offset]) / 16);
		}
		return Float.parseFloat(sb.toString());
	}

	/**
	 * Scales by 10 and rounds to an int, then left-pads to 6 digits; 12.3 becomes "000123".
	 * Values of 100000 or more give more than 6 digits, and only the first six are read.
	 */
	private String formatMoneyField(float money) {
		int count = 6;
		money *= 10;
		String log = String.valueOf(Math.round(money));
		int len = log.length();
		while (count > len) {
			log = '0' + log;
			count--;
		}
		return log;
	}

	/**
	 * Shared by every buildMoneyPayload call and overwritten by the next call, so callers use the
	 * returned array at once.
	 */
	private byte[] commandBuffer = new byte[7];

	private byte[] buildMoneyPayload(float single, float wholeAmount) {
		// Byte 0 is always 0x3; byte 1 receives the tenths digits and byte 6 the highest digits.
		commandBuffer[0] = 0x3;
		Arrays.fill(commandBuffer, 1, commandBuffer.length, (byte) 0);
		// If the total is smaller than the single amount, the digit bytes stay zero and only
		// byte 0 is set.
		if (wholeAmount >= single) {
			String singleStr = formatMoneyField(single);
			String wholeAmountStr = formatMoneyField(wholeAmount);
			byte singlehex, wholeAmounthex;
			for (int i = 0; i < 6; i++) {
				singlehex = Byte.parseByte(String.valueOf(singleStr.charAt(5 - i)));
				wholeAmounthex = Byte.parseByte(String.valueOf(wholeAmountStr.charAt(5 - i)));
				// Packs one digit of each amount into each byte, last digit first. With single
				// 12.3 and total 45.6 the strings are "000123" and "000456", which give bytes
				// 0x36, 0x25, 0x14, 0, 0, 0.
				commandBuffer[i + 1] = (byte) (singlehex * 16 + wholeAmounthex);
			}
		}
		return commandBuffer;
	}

	/**
	 * 设置存钱
	 * 
	 * @param singleMoney
	 *            单笔存钱金额
	 * @param totalMoney
	 *            历史存钱金额
	 */
	public void setBluetoothDevicePiggyBankMoneyDeposit(float singleMoney, float totalMoney) {
		// The four money setters differ only in the fourth value, 0x1 to 0x4, which is sent ahead
		// of the same payload.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame4(0xb, 0x3, 0x3, 0x1,
				buildMoneyPayload(singleMoney, totalMoney)));
	}

	/**
	 * 设置取钱
	 * 
	 * @param singleMoney
	 *            单笔取钱金额
	 * @param totalMoney
	 *            历史存钱金额
	 */
	public void setBluetoothDevicePiggyBankMoneyOut(float singleMoney, float totalMoney) {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame4(0xb, 0x3, 0x3, 0x2,
				buildMoneyPayload(singleMoney, totalMoney)));
	}

	/**
	 * 设置系统金额，将单笔金额作为总额金额输入
	 * 
	 * @param singleMoney
	 * @param totalMoney
	 */
	public void setBluetoothDevicePiggyBankMoneySingleToWhole(float singleMoney, float totalMoney) {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame4(0xb, 0x3, 0x3, 0x3,
				buildMoneyPayload(singleMoney, totalMoney)));
	}

	/**
	 * 设置硬件内部保存的金额
	 * 
	 * @param singleMoney
	 *            单笔金额
	 * @param totalMoney
	 *            总额
	 */
	public void setBluetoothDevicePiggyBankMoneyCustom(float singleMoney, float totalMoney) {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame4(0xb, 0x3, 0x3, 0x4,
				buildMoneyPayload(singleMoney, totalMoney)));
	}

	public void getBluetoothDevicePiggyBankMoney() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0xb, 0x2, 0x3, 0x81));
	}

	/**
	 * 获取小猪银行LED灯与震动传感器状态
	 *
	 */
	public void getPiggyBankLightAndSensorState() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0xb, 0x2, 0x2, 0x81));
	}

	/**
	 * 设置小猪银行LED灯与震动传感器状态
	 *
	 * @param ledNum
	 *            指定灯号
	 * @param value
	 *            开关状态
	 */
	public void setPiggyBankLightAndSensorState(int ledNum, boolean value) {
		// ledNum is sent minus one, and parseLightAndSensorState adds one back to byte 9 of the
		// reply.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0xb, 0x3, 0x2,
				4, 0x0, ledNum - 1, 0x0, 0x0, value ? 1 : 0, 0x0));
	}

	/**
	 * 向小猪银行发送四位数认证码
	 */
	public void setPiggyBankAccessCheckCode(String code) {
		// A code that is null or not exactly four characters is dropped without sending or
		// logging.
		if (code == null || code.length() != 4) {
			return;
		}
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame3(0xB, 0x3, 0x1, encodeAccessCode(code)));
	}

	/**
	 * 获取小猪银行蓝牙认证码
	 */
	public void getPiggyBankAccessCheckCode() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0xb, 0x2, 0x1));
	}

	private byte[] encodeAccessCode(String key) {
		byte[] src = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Each character becomes one byte that holds its digit value; Integer.parseInt throws
			// NumberFormatException for a character that is not a decimal digit.
			src[i] = (byte) Integer.parseInt(String.valueOf(key.charAt(i)));
		}
		return src;
	}

	private void parseAccessCheckCode(byte[] src) {
		if (src.length < 6 || accessCheckListener == null) {
			return;
		}
		byte[] code = new byte[4];
		System.arraycopy(src, 2, code, 0, 4);
		StringBuffer sb = new StringBuffer();
		// Appends each of bytes 2-5 as a decimal number, so digits 1, 2, 3, 4 give "1234"; a byte
		// above 9 adds more than one character.
		for (int i = 0; i < 4; i++) {
			sb.append(code[i]);
		}
		accessCheckListener.onAccessCheckCode(sb.toString());
	}

	private void parseMoneyInfo(byte[] src) {
		if (src.length >= 9 && moneyListener != null) {
			// The six digit bytes start eight bytes before the end, so the last two bytes are
			// never read; an 11-byte frame is read from bytes 3 to 8.
			int pos = src.length - 8;
			moneyListener.onMoneyChanged(parseHighNibbleAmount(src, pos),
					parseLowNibbleAmount(src, pos));
		} else {
			CommandLogger.log("command", "无效的反馈状态命令");
		}

	}

	private void parseLightAndSensorState(byte[] src) {
		// Light and sensor state is also reported through moneyListener, so these replies are
		// dropped while it is null.
		if (src.length < 11 || moneyListener == null) {
			return;
		}
		// Byte 9 holds the zero-based LED number; byte 10 is nonzero while the sensor is
		// vibrating.
		moneyListener.onLightStateChanged(src[9] + 1);
		moneyListener.onSensorVibratingStateChanged(src[10] != 0);
	}

	// 指示LED灯当前等透开关状态
	public static final class PiggyBankLightStateType {
		public static final int COLSE = 0x1, OPEN = 0x2, GLITTER = 0x3;
	}

	public interface OnBluetoothDevicePiggyBankMoneyListener {
		public void onMoneyChanged(float singleMomey, float wholeAmount);

		public void onLightStateChanged(int ledNum);

		public void onSensorVibratingStateChanged(boolean isVibrating);
	}

	public void setOnBluetoothDevicePiggyBankMoneyListener(
                                                           OnBluetoothDevicePiggyBankMoneyListener listener) {
		moneyListener = listener;
	}

	public interface OnBluetoothDevicePiggyBankAccessCheckListener {
		public void onAccessCheckCode(String code);
	}

	public void setOnBluetoothDevicePiggyBankAccessCheckListener(
                                                                 OnBluetoothDevicePiggyBankAccessCheckListener listener) {
		accessCheckListener = listener;
	}

	public void setCommand(byte[] src) {
		if (src == null || src.length < 2) {
			CommandLogger.log("command", "无效的反馈状态命令");
			return;
		}
		// Groups 0x2 and 0x4 route the same items: 0x3 for money, 0x1 for the access code and 0x2
		// for light and sensor; other codes are ignored.
		switch (src[0]) {
		case 0x2:
			switch (src[1]) {
			case 0x3:
				parseMoneyInfo(src);
				break;
			case 0x1:
				parseAccessCheckCode(src);
				break;
			case 0x2:
				parseLightAndSensorState(src);
				break;
			}
			break;
		case 0x4:
			switch (src[1]) {
			case 0x3:
				parseMoneyInfo(src);
				break;
			case 0x1:
				parseAccessCheckCode(src);
				break;
			case 0x2:
				parseLightAndSensorState(src);
				break;
			}
			break;
		}
	}

	private BluetoothDevicePiggyBankManager() {
	}

	public static BluetoothDevicePiggyBankManager getInstance() {
		if (instance == null) {
			instance = new BluetoothDevicePiggyBankManager();
		}
		return instance;
	}

}
