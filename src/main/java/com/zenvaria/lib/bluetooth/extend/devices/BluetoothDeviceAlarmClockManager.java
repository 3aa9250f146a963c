/*
 * Turns alarm-clock frames received over Bluetooth into listener callbacks, and builds the frames
 * that read or change the clock's settings. A received byte array enters setCommand, which picks a
 * handler from the first byte and the item code in the second. Each handler checks its length
 * rule, unpacks the payload and calls the listener held in the matching static field, doing
 * nothing when that field is null. Outgoing requests go through
 * BluetoothDeviceCommandManager.buildFrame* and sendCommand, using the same item codes that
 * setCommand dispatches on. The day-mask helpers convert between a frame's bit byte and lists of
 * day numbers in both directions, and the white-noise status is kept in SharedStatusHolder between
 * frames.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.extend.constants.SharedStatusHolder;

/**
 * Singleton whose listeners are static fields, so setting one replaces the previous listener for
 * every caller of getInstance.
 */
public class BluetoothDeviceAlarmClockManager {
	/**
	 * Created when the class loads, so the first getInstance call already returns this object.
	 */
	private static BluetoothDeviceAlarmClockManager instance = new BluetoothDeviceAlarmClockManager();

	private BluetoothDeviceAlarmClockManager() {
	}

	public static BluetoothDeviceAlarmClockManager getInstance() {
		if (instance == null)
			instance = new BluetoothDeviceAlarmClockManager();
		return instance;
	}

	/**
	 * Logs a fixed message under the command tag and sends nothing to the device; used for frames
	 * of the wrong length and for setter arguments that no case accepts.
	 */
	private void reportInvalidCommand() {
		CommandLogger.log("command", "无效命令");
	}

	/**
	 * Dispatches one received frame. data[0] picks the table and data[1] the item, so the array
	 * needs at least two bytes or an ArrayIndexOutOfBoundsException is thrown. Any first byte
	 * other than 0x02 or 0x04 is ignored. Handlers read their payload from index 2 on.
	 */
	public void setCommand(byte[] data) {
		switch (data[0]) {
		case 0x02:
			// Records whether the 0x02 table knew data[1]; false lets control fall through into
			// the 0x04 table below with the same frame.
			boolean handled = true;
			switch (data[1]) {
			case 1:
				handleMaxBrightness(data);
				break;
			case 2:
				handleScreenBrightness(data);
				break;
			case 3:
				handleIOTKeyFunction(data);
				break;
			case 4:
				handleTimeType(data);
				break;
			case 5:
				handleSleepMode(data);
				break;
			case 6:
				handleSnoozeMode(data);
				break;
			case 7:
				handleAlarmSnoozeTime(data);
				break;
			case 8:
				handleAlarmCustomFunction(data);
				break;
			case 9:
				handleAlarmWithWhiteLamp(data);
				break;
			case 11:
				handleFMDefaultChannel(data);
				break;
			case 12:
				handleBluetoothConnectionMode(data);
				break;
			case 13:
				handleMode(data);
				break;
			case 14:
				handleAlarmVolume(data);
				break;
			case 16:
				handleAlarmRingTurnedOffTime(data);
				break;
			case 17:
				handleAlarmRingReturnMode(data);
				break;
			// Under 0x02, item 20 is an eight-byte frame: enable flag, on flag, alarm index,
			// wanted time, ahead time, and a day byte expanded by byteToBits. Any other length is
			// logged as invalid. Under 0x04 the same item code goes to handleAlarmNotice instead.
			case 20:
				if (data.length == 8) {
					// Copying the static field into a local means that a listener set to null by
					// another thread after the check cannot raise a NullPointerException here;
					// every handler below follows the same pattern.
					OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener = alarmGlobalStateListener;
					if (alarmClockAlarmListener != null) {
						alarmClockAlarmListener
								.onBluetoothDeviceAlarmClockAlarmNoticeAheadOfAlarmTime(
										data[2] == 1, data[3] == 1, data[4],
										data[5], data[6], byteToBits(data[7]));
					}
				} else {
					reportInvalidCommand();
				}
				break;
			case 27:
				handleKeyLockState(data);
				break;
			case 28:
				handleTimeState(data);
				break;
			case 29:
				handleColonState(data);
				break;
			case 30:
				handleLightValue(data);
				break;
			case 31:
				handleTemptureType(data);
				break;
			case 32:
				// The 2 marks a 0x02 frame, so handleWhiteNoise stores the reported status before
				// calling back.
				handleWhiteNoise(data, 2);
				break;
			default:
				// Items 10, 15, 18, 19, 21, 22 and 23 land here and are then handled by the 0x04
				// table; codes found in neither table are dropped.
				handled = false;
				break;
			}
			// items that the 0x02 branch does not handle go on to the 0x04 branch
			if (handled)
				break;
		// Reached directly for 0x04 frames and by fall-through for 0x02 frames whose item the
		// first table lacks. Items 1-9, 11-14, 16, 17 and 27-31 call the same handlers as the
		// first table.
		case 0x04:
			switch (data[1]) {
			case 1:
				handleMaxBrightness(data);
				break;
			case 2:
				handleScreenBrightness(data);
				break;
			case 3:
				handleIOTKeyFunction(data);
				break;
			case 4:
				handleTimeType(data);
				break;
			case 5:
				handleSleepMode(data);
				break;
			case 6:
				handleSnoozeMode(data);
				break;
			case 7:
				handleAlarmSnoozeTime(data);
				break;
			case 8:
				handleAlarmCustomFunction(data);
				break;
			case 9:
				handleAlarmWithWhiteLamp(data);
				break;
			case 10:
				handleAlarmRinging(data);
				break;
			case 11:
				handleFMDefaultChannel(data);
				break;
			case 12:
				handleBluetoothConnectionMode(data);
				break;
			case 13:
				handleMode(data);
				break;
			case 14:
				handleAlarmVolume(data);
				break;
			case 15:
				// Item 15: data[2] is the ring source. NORMAL reports 0 as the second value, FM
				// joins bytes 3-6 into one int through bytesToInt, and RING passes byte 3. Any
				// other source calls nothing.
				OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener1 = alarmGlobalStateListener;
				if (alarmClockAlarmListener1 != null) {
					switch (data[2]) {
					case BluetoothDeviceAlarmRingSourceType.NORMAL:
						alarmClockAlarmListener1
								.onBluetoothDeviceAlarmClockAlarmRingingRightNow(
										data[2], 0);
						break;
					case BluetoothDeviceAlarmRingSourceType.FM:
						alarmClockAlarmListener1
								.onBluetoothDeviceAlarmClockAlarmRingingRightNow(
										data[2],
										BluetoothByteUtils.bytesToInt(new byte[] { data[3],
												data[4], data[5], data[6] }));
						break;
					case BluetoothDeviceAlarmRingSourceType.RING:
						alarmClockAlarmListener1
								.onBluetoothDeviceAlarmClockAlarmRingingRightNow(
										data[2],
										data[3]);
						break;
					}
				}
				break;
			case 16:
				handleAlarmRingTurnedOffTime(data);
				break;
			case 17:
				handleAlarmRingReturnMode(data);
				break;
			case 18:
				// Item 18: alarm index in byte 2 and stop type in byte 3, compare
				// AlarmClockStopedType; this item has no length check.
				OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener4 = alarmGlobalStateListener;
				if (alarmClockAlarmListener4 != null) {
					alarmClockAlarmListener4
							.onBluetoothDevicealarmClockAlarmStoped(data[2],
									data[3]);
				}
				break;
			case 19:
				// Item 19 is a key event and must be exactly four bytes long: key number, then
				// event type from AlarmClockIOTKeyEvent.
				if (data.length == 4) {
					OnBluetoothDeviceAlarmClockKeyChangeListener alarmClockKeyChangeListener = keyListener;
					if (alarmClockKeyChangeListener != null) {
						alarmClockKeyChangeListener
								.onBluetoothDeviceAlarmClockIOTKeyEventChanged(
										data[2], data[3]);
					}
				} else {
					reportInvalidCommand();
				}
				break;
			// handleAlarmNotice switches on data[1] again to tell these three items apart.
			case 20:
			case 21:
			case 23:
				handleAlarmNotice(data);
				break;
			case 22:
				// Item 22 reads no payload; the callback takes no arguments.
				OnBluetoothDeviceAlarmClockKeyChangeListener alarmClockKeyChangeListener2 = keyListener;
				if (alarmClockKeyChangeListener2 != null) {
					alarmClockKeyChangeListener2
							.onBluetoothDeviceAlarmClockPLAYKeyEventChanged();
				}
				break;
			case 27:
				handleKeyLockState(data);
				break;
			case 28:
				handleTimeState(data);
				break;
			case 29:
				handleColonState(data);
				break;
			case 30:
				handleLightValue(data);
				break;
			case 31:
				handleTemptureType(data);
				break;
			case 32:
				// The 4 tells handleWhiteNoise to report the status stored earlier instead of
				// reading byte 2 of this frame.
				handleWhiteNoise(data, 4);
				break;
			}
			break;
		}
	}

	/**
	 * Reports white-noise status, sound and time, with sound and time taken from bytes 3 and 4.
	 * Only a 0x02 frame updates SharedStatusHolder.lastStatus from byte 2; a 0x04 frame reports
	 * whatever status was stored last. The store sits inside the null check, so nothing is stored
	 * while no listener is set. A from value other than 2 or 4 does nothing.
	 */
	private void handleWhiteNoise(byte[] data, int from) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener8 = alarmGlobalStateListener;
		if (alarmClockAlarmListener8 != null) {
			switch (from) {
			case 2:
				SharedStatusHolder.lastStatus = data[2];
				alarmClockAlarmListener8
						.onBluetoothDeviceAlarmClockWhiteNoiceChanged(
								SharedStatusHolder.lastStatus, data[3],
								data[4]);
				break;
			case 4:
				alarmClockAlarmListener8
						.onBluetoothDeviceAlarmClockWhiteNoiceChanged(
								SharedStatusHolder.lastStatus, data[3],
								data[4]);
				break;
			}
		}
	}

	/**
	 * Expands a day byte. The unsigned value becomes a binary string, digitsFromString reverses it
	 * so the lowest bit comes first, and the positions of the 1 digits are kept. The loop below
	 * turns position 0 into 7. Example: 0x05 gives "101", then [1,0,1], then "02", then [7,2].
	 */
	private int[] byteToBits(byte b) {
		// An eight-bit value gives at most eight binary digits, so each set position is 0-7 and
		// fits in one character, which the char-by-char loop below depends on.
		int[] ints = digitsFromString(Integer.toBinaryString(BluetoothByteUtils
				.unsignedByte(b)));
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < ints.length; i++) {
			if (ints[i] == 1)
				str.append(i);
		}
		// 0x30 is the character '0', so subtracting it turns each appended digit character back
		// into its number.
		char[] chars = str.toString().toCharArray();
		int[] newints = new int[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Position 0, the lowest bit, is reported as day 7, and bitsToValue maps day 7 back to
			// bit 0, so the two helpers invert each other.
			if (chars[i] - 0x30 == 0)
				newints[i] = 7;
			else
				newints[i] = chars[i] - 0x30;
		}
		return newints;
	}

	/**
	 * Packs day numbers into one mask: day 7 gives 2^0 = 1 and any other day d gives 2^d, so days
	 * 2 and 7 give 4 + 1 = 5, the inverse of byteToBits for 0x05. The compound assignment narrows
	 * each double from Math.pow back to int. No days give 0; a repeated day is added twice, and no
	 * range check is made.
	 */
	private int bitsToValue(int... days) {
		int value = 0;
		for (int i : days) {
			value += i == 7 ? Math.pow(2, 7 - i) : Math.pow(2, i);
		}
		return value;
	}

	/**
	 * Returns the digits of value in reverse order, so for a binary string index j holds the bit
	 * of weight 2^j; "110" gives [0,1,1].
	 */
	private int[] digitsFromString(String value) {
		char[] c = value.toCharArray();
		int[] iarr = new int[c.length];
		for (int j = 0; j < c.length; j++) {
			iarr[j] = c[c.length - j - 1] - 0x30;
		}
		return iarr;
	}

	/**
	 * Passes byte 2 unchanged and without a length check; Java bytes are signed, so a value above
	 * 127 arrives as a negative int.
	 */
	private void handleMaxBrightness(byte[] data) {
		OnAlarmClockMaxBrightnessWhiteLampTurnedOnChangeListener alarmClockMaxBrightListener0 = maxBrightnessListener;
		if (alarmClockMaxBrightListener0 != null) {
			alarmClockMaxBrightListener0
					.onBluetoothDeviceAlarmClockMaxBrightnessWhiteLampTurnedOnChanged(data[2]);
		}
	}

	/**
	 * Same shape as handleMaxBrightness: byte 2 as a signed value, with no length check.
	 */
	private void handleScreenBrightness(byte[] data) {
		OnAlarmClockScreenBrightnessChangeListener alarmClockScreenBrightListener0 = screenBrightnessListener;
		if (alarmClockScreenBrightListener0 != null) {
			alarmClockScreenBrightListener0
					.onBluetoothDeviceAlarmClockScreenBrightnessChanged(data[2]);
		}
	}

	/**
	 * Reports a key's function setting: key number, key type and function code in bytes 2-4, then
	 * extra values chosen by the function code. Frames shorter than five bytes are logged as
	 * invalid; that check only runs while a listener is set.
	 */
	private void handleIOTKeyFunction(byte[] data) {
		OnBluetoothDeviceAlarmClockKeyChangeListener alarmClockKeyChangeListener0 = keyListener;
		if (alarmClockKeyChangeListener0 != null) {
			if (data.length >= 5) {
				switch (data[4]) {
				// White lamp and lamp-with-effect carry one extra byte, read unsigned so that
				// values 128-255 are not reported as negative.
				case AlarmClockIOTKeyFunction.OnOffLampWhite:
				case AlarmClockIOTKeyFunction.OnOffLampColorWithEffect:
					alarmClockKeyChangeListener0
							.onBluetoothDeviceAlarmClockIOTKeyFunctionChanged(
									data[2], data[3], data[4],
									BluetoothByteUtils.unsignedByte(data[5]));
					break;
				// RGB carries three extra bytes, each read unsigned and passed in frame order.
				case AlarmClockIOTKeyFunction.OnOffLampColorWithRGB:
					alarmClockKeyChangeListener0
							.onBluetoothDeviceAlarmClockIOTKeyFunctionChanged(
									data[2], data[3], data[4],
									BluetoothByteUtils.unsignedByte(data[5]),
									BluetoothByteUtils.unsignedByte(data[6]),
									BluetoothByteUtils.unsignedByte(data[7]));
					break;
				// FM carries a four-byte value in bytes 5-8, joined into one int by bytesToInt.
				case AlarmClockIOTKeyFunction.BluetoothDeviceAlarmClockIOTKeyFunctionFM:
					alarmClockKeyChangeListener0
							.onBluetoothDeviceAlarmClockIOTKeyFunctionChanged(
									data[2],
									data[3],
									data[4],
									BluetoothByteUtils.bytesToInt(new byte[] { data[5],
											data[6], data[7], data[8] }));
					break;
				// Other function codes carry nothing extra, so the listener's varargs array is
				// empty.
				default:
					alarmClockKeyChangeListener0
							.onBluetoothDeviceAlarmClockIOTKeyFunctionChanged(
									data[2], data[3], data[4]);
					break;
				}
			} else {
				reportInvalidCommand();
			}
		}
	}

	/**
	 * Byte 2 is passed as the time type, documented as an AlarmClockTimeType value; it is neither
	 * checked nor range-limited.
	 */
	private void handleTimeType(byte[] data) {
		OnAlarmClockTimeTypeChangeListener alarmClockTypeListener0 = timeTypeListener;
		if (alarmClockTypeListener0 != null) {
			alarmClockTypeListener0
					.onBluetoothDeviceAlarmClockTimeTypeChanged(data[2]);
		}
	}

	/**
	 * Frames must be exactly four bytes long. Byte 2 selects level, interval or status, and byte 3
	 * is the value; these are the selectors that setSleepModeTimeLevel and
	 * setSleepModeTimeInterval send. For status only 1 means on and any other value reports false.
	 * Unknown selectors are dropped.
	 */
	private void handleSleepMode(byte[] data) {
		if (data.length == 4) {
			OnAlarmClockAlarmGlobalModeChangeListener alarmClockModeListener0 = alarmGlobalModeListener;
			if (alarmClockModeListener0 != null) {
				switch (data[2]) {
				case 0x01:// level
					alarmClockModeListener0
							.onBluetoothDeviceAlarmClockSleepModeTimeLevelChanged(data[3]);
					break;
				case 0x02:// interval
					alarmClockModeListener0
							.onBluetoothDeviceAlarmClockSleepModeTimeIntervalChanged(data[3]);
					break;
				case 0x03:// status
					alarmClockModeListener0
							.onBluetoothDeviceAlarmClockSleepModeStatusChanged(data[3] == 1 ? true
									: false);
					break;
				}
			}
		} else {
			reportInvalidCommand();
		}
	}

	/**
	 * Same layout as handleSleepMode for the snooze settings, matching the selectors sent by
	 * setSnoozeModeTimeLevel and setSnoozeModeTimeInterval.
	 */
	private void handleSnoozeMode(byte[] data) {
		if (data.length == 4) {
			OnAlarmClockAlarmGlobalModeChangeListener alarmClockModeListener1 = alarmGlobalModeListener;
			if (alarmClockModeListener1 != null) {
				switch (data[2]) {
				case 0x01:// level
					alarmClockModeListener1
							.onBluetoothDeviceAlarmClockSnoozeModeTimeLevelChanged(data[3]);
					break;
				case 0x02:// interval
					alarmClockModeListener1
							.onBluetoothDeviceAlarmClockSnoozeModeTimeIntervalChanged(data[3]);
					break;
				case 0x03:// status
					alarmClockModeListener1
							.onBluetoothDeviceAlarmClockSnoozeModeStatusChanged(data[3] == 1 ? true
									: false);
					break;
				}
			}
		} else {
			reportInvalidCommand();
		}
	}

	/**
	 * Byte 2 is the snooze time in the form setAlarmSnoozeTime writes; there is no length check.
	 */
	private void handleAlarmSnoozeTime(byte[] data) {
		OnAlarmClockAlarmGlobalModeChangeListener alarmClockModeListener15 = alarmGlobalModeListener;

		if (alarmClockModeListener15 != null) {
			alarmClockModeListener15
					.onBluetoothDeviceAlarmClockAlarmSnoozeTimeChanged(data[2]);
		}
	}

	/**
	 * The frame length picks the overload. Four bytes give alarm index and custom function. Seven
	 * bytes give index, volume, FM, style and an on flag that is true only for 1. Other lengths
	 * are dropped without logging.
	 */
	private void handleAlarmCustomFunction(byte[] data) {
		OnAlarmClockAlarmCustomFunctionChangeListener alarmClockMaxBrightListener11 = alarmCustomFunctionListener;
		if (alarmClockMaxBrightListener11 != null) {
			switch (data.length) {
			case 4:
				alarmClockMaxBrightListener11
						.onBluetoothDeviceAlarmClockAlarmCustomFunctionChanged(
								data[2], data[3]);
				break;
			case 7:
				alarmClockMaxBrightListener11
						.onBluetoothDeviceAlarmClockAlarmCustomFunctionChanged(
								data[2], data[3], data[4], data[5],
								data[6] == 1);
				break;
			}
		}
	}

	/**
	 * Called only for item 10, which exists only in the 0x04 table: alarm index in byte 2, volume
	 * in byte 3.
	 */
	private void handleAlarmRinging(byte[] data) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener13 = alarmGlobalStateListener;
		if (alarmClockAlarmListener13 != null) {
			alarmClockAlarmListener13
					.onBluetoothDeviceAlarmClockAlarmRinging(data[2], data[3]);
		}
	}

	/**
	 * Byte 2 is the alarm index and byte 3 the value set through
	 * setAlarmWithWhiteLampOnAheadOfTimeWithAlarmIndex; there is no length check.
	 */
	private void handleAlarmWithWhiteLamp(byte[] data) {
		OnAlarmClockAlarmWithWhiteLampOnAheadOfTimeChangeListener alarmClockAlarmListener0 = alarmWhiteLampListener;
		if (alarmClockAlarmListener0 != null) {
			alarmClockAlarmListener0
					.onBluetoothDeviceAlarmClockAlarmWithWhiteLampOnAheadOfTime(
							data[2], data[3]);
		}
	}

	/**
	 * Needs exactly six bytes. The channel is bytes 2-5 joined by bytesToInt, the same four-byte
	 * width that setFMDefaultChannel writes with intToBytes.
	 */
	private void handleFMDefaultChannel(byte[] data) {
		if (data.length == 6) {
			OnAlarmClockFMDefaultChannelChangeListener alarmClockFMListener0 = fmDefaultChannelListener;
			if (alarmClockFMListener0 != null) {
				alarmClockFMListener0
						.onBluetoothDeviceAlarmClockFMDefaultChannelChanged(BluetoothByteUtils
								.bytesToInt(new byte[] { data[2], data[3],
										data[4], data[5] }));
			}
		} else {
			reportInvalidCommand();
		}
	}

	/**
	 * Byte 2 is the connection mode, documented as an AlarmClockBluetoothConnectionMode value.
	 */
	private void handleBluetoothConnectionMode(byte[] data) {
		OnAlarmClockAlarmGlobalModeChangeListener alarmClockModeListener10 = alarmGlobalModeListener;
		if (alarmClockModeListener10 != null) {
			alarmClockModeListener10
					.onBluetoothDeviceAlarmClockModeBluetoothConnectionChanged(data[2]);
		}
	}

	/**
	 * Byte 2 is the mode, documented as an AlarmClockModeType value; it is passed without a check.
	 */
	private void handleMode(byte[] data) {
		OnAlarmClockAlarmGlobalModeChangeListener alarmClockModeListener0 = alarmGlobalModeListener;
		if (alarmClockModeListener0 != null) {
			alarmClockModeListener0
					.onBluetoothDeviceAlarmClockModeChanged(data[2]);
		}
	}

	/**
	 * Byte 2 is the alarm volume, the value setAlarmVolume sends; it is signed and has no length
	 * check.
	 */
	private void handleAlarmVolume(byte[] data) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener6 = alarmGlobalStateListener;
		if (alarmClockAlarmListener6 != null) {
			alarmClockAlarmListener6
					.onBluetoothDeviceAlarmClockAlarmVolumeChanged(data[2]);
		}
	}

	/**
	 * Byte 2 is the ring turned-off time that setAlarmRingTurnedOffTime writes.
	 */
	private void handleAlarmRingTurnedOffTime(byte[] data) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener5 = alarmGlobalStateListener;
		if (alarmClockAlarmListener5 != null) {
			alarmClockAlarmListener5
					.onBluetoothDeviceAlarmClockAlarmRingTurnedOffTimeChanged(data[2]);
		}
	}

	/**
	 * Item 20 gives an enable flag, hour, minute and index, followed by a day byte. Item 21 gives
	 * wanted time, ahead time and index, followed by a day byte. Item 23 passes byte 2 and an on
	 * flag from byte 3. Day bytes go through byteToBits, so 0x05 is reported as days [7,2]. No
	 * lengths are checked, so a short frame throws ArrayIndexOutOfBoundsException.
	 */
	private void handleAlarmNotice(byte[] data) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener4 = alarmGlobalStateListener;
		if (alarmClockAlarmListener4 != null) {
			switch (data[1]) {
			case 20:
				alarmClockAlarmListener4
						.onBluetoothDeviceAlarmClockAlarmNotice(
								data[2] == 1, data[3], data[4],
								data[5], byteToBits(data[6]));
				break;
			case 21:
				alarmClockAlarmListener4
						.onBluetoothDeviceAlarmClockAlarmNoticeAheadOfAlarmTime(
								data[2], data[3], data[4],
								byteToBits(data[5]));
				break;
			case 23:
				alarmClockAlarmListener4
						.onBluetoothDeviceAlarmClockAlarmNoticeStateChanged(
								data[2], data[2] == 1,
								data[3] == 1);
				break;
			}
		}
	}

	/**
	 * Byte 2 selects the width. With 1, bytes 3-6 form one int; with 2, byte 3 is used alone. This
	 * mirrors setAlarmRingReturnMode. Other selectors are dropped.
	 */
	private void handleAlarmRingReturnMode(byte[] data) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener2 = alarmGlobalStateListener;
		if (alarmClockAlarmListener2 != null) {
			switch (data[2]) {
			case 0x01:
				alarmClockAlarmListener2
						.onBluetoothDeviceAlarmClockAlarmRingReturnModeChanged(
								data[2],
								BluetoothByteUtils.bytesToInt(new byte[] { data[3],
										data[4], data[5], data[6] }));
				break;
			case 0x02:
				alarmClockAlarmListener2
						.onBluetoothDeviceAlarmClockAlarmRingReturnModeChanged(
								data[2], data[3]);
				break;
			}
		}
	}

	/**
	 * Frames must be exactly three bytes long; byte 2 equal to 1 means locked, and any other value
	 * unlocked.
	 */
	private void handleKeyLockState(byte[] data) {
		if (data.length == 3) {
			OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener1 = alarmGlobalStateListener;
			if (alarmClockAlarmListener1 != null) {
				alarmClockAlarmListener1
						.onBluetoothDeviceAlarmClockKeyLockStateChanged(data[2] == 1 ? true
								: false);
			}
		} else {
			reportInvalidCommand();
		}
	}

	/**
	 * Frames must be exactly three bytes long; byte 2 equal to 1 reports on, and any other value
	 * off.
	 */
	private void handleTimeState(byte[] data) {
		if (data.length == 3) {
			OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener1 = alarmGlobalStateListener;
			if (alarmClockAlarmListener1 != null) {
				alarmClockAlarmListener1
						.onBluetoothDeviceAlarmClockTimeStateChanged(data[2] == 1 ? true
								: false);
			}
		} else {
			reportInvalidCommand();
		}
	}

	/**
	 * Reads the last byte rather than a fixed index, so the flag comes from the final byte
	 * whatever the length; 1 means shown, matching what setColonState sends for true.
	 */
	private void handleColonState(byte[] data) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener2 = alarmGlobalStateListener;
		if (alarmClockAlarmListener2 != null) {
			alarmClockAlarmListener2
					.onBluetoothDeviceAlarmClockColonStateChanged(data[data.length - 1] == 1 ? true
							: false);
		}
	}

	/**
	 * Also takes the last byte, as a signed value; the 0-100 range that setLightValue enforces
	 * fits in a byte without changing sign.
	 */
	private void handleLightValue(byte[] data) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener3 = alarmGlobalStateListener;
		if (alarmClockAlarmListener3 != null) {
			alarmClockAlarmListener3
					.onBluetoothDeviceAlarmClockLightValueChanged(data[data.length - 1]);
		}
	}

	/**
	 * Two layouts. Five bytes put the type in byte 3 and the value in byte 4; four bytes put them
	 * in bytes 2 and 3. The value is offset by 10, so a raw 12 is reported as 22. Other lengths
	 * are dropped.
	 */
	private void handleTemptureType(byte[] data) {
		OnAlarmClockAlarmGlobalStateChangeListener alarmClockAlarmListener4 = alarmGlobalStateListener;
		if (alarmClockAlarmListener4 != null) {
			if (data.length == 5) {
				alarmClockAlarmListener4
						.onBluetoothDeviceAlarmClockTemptureTypeChanged(
								data[3], data[4] + 10);
			} else if (data.length == 4) {
				alarmClockAlarmListener4
						.onBluetoothDeviceAlarmClockTemptureTypeChanged(
								data[2], data[3] + 10);
			}
		}
	}

	/**
	 * 闹钟源
	 * 
	 */
	public static class BluetoothDeviceAlarmRingSourceType {
		/**
		 * These values match the data[2] cases of item 15 and the switch in
		 * enableAlarmRightNowWithRingSourceType.
		 */
		public static final int NORMAL = 0;// 通用铃声
		public static final int FM = 1;// FM
		public static final int RING = 2;// 铃声
	}

	/**
	 * 闹钟类型
	 * 
	 */
	public static final class AlarmClockModeType {
		/**
		 * 增强模式
		 */
		public static final int ModeEnhancement = 0x01;
		/**
		 * 标准模式
		 */
		public static final int ModeStandard = 0x02;
	}

	/**
	 * Alarm sources run 0-7, with AlarmSource_count = 8 after them. The custom function codes
	 * start at 100, so they never equal a source code. setAlarmWithCustomFunctionWithAlarmIndex
	 * sends one of these as its second parameter.
	 */
	public static final class AlarmClockAlarmWithCustomFunction {
		public static final int AlarmUhost = 0;
		public static final int AlarmCard = 1;
		public static final int AlarmFM = 2;
		public static final int AlarmInternal = 3;
		public static final int AlarmExternal1 = 4;
		public static final int AlarmExternal2 = 5;
		public static final int AlarmExternal3 = 6;
		public static final int AlarmExternal4 = 7;

		public static final int AlarmSource_count = 8;
		public static final int AlarmWithCustomFunctionNone = 100;
		public static final int AlarmWithCustomFunctionPlayMusic = 101;
		public static final int AlarmWithCustomFunctionMute = 102;
	}

	/**
	 * 时间类型
	 * 
	 */
	public static final class AlarmClockTimeType {
		/**
		 * 12小时
		 */
		public static final int TypeHourTwelve = 0x01;
		/**
		 * 24小时
		 */
		public static final int TypeHourTwentyFour = 0x02;
	}

	/**
	 * 睡眠模式等级
	 * 
	 */
	public static final class AlarmClockSleepModeTimeLevel {
		public static final int LevelZero = 0x00;
		public static final int LevelOne = 0x01;
		public static final int LevelTwo = 0x02;
		public static final int LevelThree = 0x03;
		public static final int LevelFour = 0x04;
	}

	/**
	 * 小睡模式等级
	 * 
	 */
	public static final class AlarmClockSnoozeModeTimeLevel {
		public static final int SnoozeModeTimeLevelZero = 0x00;
		public static final int SnoozeModeTimeLevelOne = 0x01;
		public static final int SnoozeModeTimeLevelTwo = 0x02;
		public static final int SnoozeModeTimeLevelThree = 0x03;
		public static final int SnoozeModeTimeLevelFour = 0x04;
	}

	/**
	 * IOT键功能
	 * 
	 */
	public static final class AlarmClockIOTKeyFunction {
		/**
		 * Codes 4, 5, 6 and 8 carry extra bytes in handleIOTKeyFunction, and
		 * setIOTKeyCustomFunctionWithKeyNumber packs code 8's value as a four-byte int.
		 */
		public static final int None = 0x00;// none
		public static final int OnOffFM = 0x01;// on/off FM
		public static final int ModeSnooze = 0x02;// mode snooze
		public static final int ModeSleep = 0x03;// mode sleep
		public static final int OnOffLampWhite = 0x04;// on/off lamp white
		public static final int OnOffLampColorWithEffect = 0x05;// on/off lamp
																// color with
																// effect
		public static final int OnOffLampColorWithRGB = 0x06;// on/off lamp color
																// with rgb
		public static final int BluetoothDeviceAlarmClockIOTKeyFunctionSleep = 0x07;
		public static final int BluetoothDeviceAlarmClockIOTKeyFunctionFM = 0x08;
		public static final int BluetoothDeviceAlarmClockIOTKeyFunctionLineIn = 0x09;
		public static final int BluetoothDeviceAlarmClockIOTKeyFunctionSiri = 0x0A;
		public static final int BluetoothDeviceAlarmClockIOTKeyFunctionSettingManual = 0x0B;
		public static final int BluetoothDeviceAlarmClockIOTKeyFunctionBatteryShow = 0x0C;
		public static final int BluetoothDeviceAlarmClockIOTKeyFunctionPair = 0x0D;
		public static final int BluetoothDeviceAlarmClockIOTKeyFunctionLampWithGroupEffect = 0x0E;
	}

	/**
	 * IOT事件
	 * 
	 */
	public static final class AlarmClockIOTKeyEvent {
		/**
		 * Values arriving as byte 3 of item 19 frames.
		 */
		public static final int EventClickSingle = 0x01;
		public static final int EventClickDouble = 0x02;
		public static final int EventClickLong = 0x03;
		public static final int EventUp = 0x04;
		public static final int EventDown = 0x05;
	}

	/**
	 * 闹钟蓝牙连接模式
	 * 
	 */
	public static final class AlarmClockBluetoothConnectionMode {
		/**
		 * 自动模式
		 */
		public static final int ModeAuto = 0x01;
		/**
		 * 手动模式
		 */
		public static final int ModeManual = 0x02;
	}

	/**
	 * 闹钟静止类型
	 * 
	 */
	public static class AlarmClockStopedType {
		/**
		 * Values of the stop type in byte 3 of item 18 frames.
		 */
		public static final int SNOOZE = 1;
		public static final int STOP = 2;
	}

	/**
	 * 闹钟状态改变
	 * 
	 */
	public interface OnAlarmClockAlarmGlobalStateChangeListener {
		/**
		 * Called for item 10 with the alarm index from byte 2 and the volume from byte 3.
		 */
		void onBluetoothDeviceAlarmClockAlarmRinging(int alarmIndex, int volume);

		/**
		 * @param alarmRingSourceType
		 *            {@link BluetoothDeviceAlarmRingSourceType}
		 * @param riging
		 *            0 for NORMAL, otherwise the value reported for the source
		 */
		void onBluetoothDeviceAlarmClockAlarmRingingRightNow(
				int alarmRingSourceType, int riging);

		/**
		 * Six-argument form, used only by 0x02 item 20; the day array comes from byteToBits.
		 */
		void onBluetoothDeviceAlarmClockAlarmNoticeAheadOfAlarmTime(
				boolean enable, boolean isOn, int alarmIndex, int wantedTime,
				int aheadTime, int[] enabledIndexs);

		/**
		 * Called for item 16 with byte 2.
		 */
		void onBluetoothDeviceAlarmClockAlarmRingTurnedOffTimeChanged(
				int minutes);

		/**
		 * @param alarmRingSourceType
		 *            1: value is a four byte integer, 2: single byte value
		 */
		void onBluetoothDeviceAlarmClockAlarmRingReturnModeChanged(
				int alarmRingSourceType, int riging);

		/**
		 * Called for 0x04 item 20; wantedDays is the byteToBits expansion of byte 6.
		 */
		void onBluetoothDeviceAlarmClockAlarmNotice(boolean enable, int hour,
				int minute, int index, int[] wantedDays);

		/**
		 * Four-argument form, used for item 21; the day array comes from byte 5.
		 */
		void onBluetoothDeviceAlarmClockAlarmNoticeAheadOfAlarmTime(
				int wantedTime, int aheadTime, int index, int[] enabledIndexs);

		/**
		 * Called for item 23; isOn is true only when byte 3 is 1.
		 */
		void onBluetoothDeviceAlarmClockAlarmNoticeStateChanged(int index,
				boolean isRepeated, boolean isOn);

		/**
		 * Called for item 14 with byte 2.
		 */
		void onBluetoothDeviceAlarmClockAlarmVolumeChanged(int volume);

		/**
		 * Called for item 27, and only for three-byte frames.
		 */
		void onBluetoothDeviceAlarmClockKeyLockStateChanged(boolean isLocked);

		/**
		 * Called for item 28, and only for three-byte frames.
		 */
		void onBluetoothDeviceAlarmClockTimeStateChanged(boolean isOn);

		/**
		 * Called for item 29 with the frame's last byte tested against 1.
		 */
		void onBluetoothDeviceAlarmClockColonStateChanged(boolean isOn);

		/**
		 * Called for item 30 with the frame's last byte.
		 */
		void onBluetoothDeviceAlarmClockLightValueChanged(int level);

		/**
		 * @param temptureValue
		 *            reported value plus 10
		 */
		void onBluetoothDeviceAlarmClockTemptureTypeChanged(int type,
				int temptureValue);

		/**
		 * Called for item 32; isOn is the status stored in SharedStatusHolder, and sound and time
		 * are bytes 3 and 4.
		 */
		void onBluetoothDeviceAlarmClockWhiteNoiceChanged(int isOn,
				int soundValue, int timeValue);

		/**
		 * 停止闹钟
		 */
		void onBluetoothDevicealarmClockAlarmStoped(int alarmIntsex,
				int stopType);

		/**
		 * 停止状态
		 * 
		 * @param index
		 *            闹钟
		 * @param isOn
		 */
		void onBluetoothDevicealarmClockAlarmStopedLightStateChanged(
				int index, boolean isOn);
	}

	/**
	 * 闹钟参数改变
	 * 
	 */
	public interface OnAlarmClockAlarmGlobalModeChangeListener {
		/**
		 * The sleep and snooze callbacks come from items 5 and 6, split by the selector in byte 2.
		 */
		void onBluetoothDeviceAlarmClockSleepModeTimeLevelChanged(int levelValue);

		void onBluetoothDeviceAlarmClockSleepModeTimeIntervalChanged(
				int intervalValue);

		void onBluetoothDeviceAlarmClockSleepModeStatusChanged(boolean isOn);

		void onBluetoothDeviceAlarmClockSnoozeModeTimeLevelChanged(
				int levelValue);

		void onBluetoothDeviceAlarmClockSnoozeModeTimeIntervalChanged(
				int intervalValue);

		void onBluetoothDeviceAlarmClockSnoozeModeStatusChanged(boolean isOn);

		/**
		 * @param modeType
		 *            {@link AlarmClockModeType}
		 */
		void onBluetoothDeviceAlarmClockModeChanged(int modeType);

		/**
		 * Called for item 7 with byte 2.
		 */
		void onBluetoothDeviceAlarmClockAlarmSnoozeTimeChanged(int value);

		/**
		 * @param bluetoothDeviceAlarmClockModeBluetoothConnection
		 *            {@link AlarmClockBluetoothConnectionMode}
		 */
		void onBluetoothDeviceAlarmClockModeBluetoothConnectionChanged(
				int bluetoothDeviceAlarmClockModeBluetoothConnection);
	}

	/**
	 * FM默认频道改变
	 * 
	 */
	public interface OnAlarmClockFMDefaultChannelChangeListener {
		/**
		 * Called for item 11 with the four-byte channel value.
		 */
		void onBluetoothDeviceAlarmClockFMDefaultChannelChanged(int freq);
	}

	/**
	 * 提前点亮夜灯状态
	 * 
	 */
	public interface OnAlarmClockAlarmWithWhiteLampOnAheadOfTimeChangeListener {
		/**
		 * Called for item 9 with the alarm index and the value from byte 3.
		 */
		void onBluetoothDeviceAlarmClockAlarmWithWhiteLampOnAheadOfTime(
				int alarmIndex, int onValue);
	}

	/**
	 * 闹钟customfunc()改变
	 * 
	 */
	public interface OnAlarmClockAlarmCustomFunctionChangeListener {
		/**
		 * 闹钟功能
		 * 
		 * <p>
		 * 功能列表:{@link AlarmClockAlarmWithCustomFunction}
		 */
		void onBluetoothDeviceAlarmClockAlarmCustomFunctionChanged(
				int alarmIndex, int alarmClockAlarmWithCustomFunction);

		/**
		 * 闹钟功能
		 */
		void onBluetoothDeviceAlarmClockAlarmCustomFunctionChanged(
				int alarmIndex, int volume, int alarmFM, int alarmStyle,
				boolean isOn);
	}

	/**
	 * 时间类型改变
	 * 
	 */
	public interface OnAlarmClockTimeTypeChangeListener {
		/**
		 * @param timeType
		 *            {@link AlarmClockTimeType}
		 */
		void onBluetoothDeviceAlarmClockTimeTypeChanged(int timeType);
	}

	/**
	 * 亮度改变
	 * 
	 */
	public interface OnAlarmClockScreenBrightnessChangeListener {
		/**
		 * Called for item 2 with byte 2.
		 */
		void onBluetoothDeviceAlarmClockScreenBrightnessChanged(
				int screenBrightness);
	}

	/**
	 * 最大白灯亮度改变
	 * 
	 */
	public interface OnAlarmClockMaxBrightnessWhiteLampTurnedOnChangeListener {
		/**
		 * Called for item 1 with byte 2.
		 */
		void onBluetoothDeviceAlarmClockMaxBrightnessWhiteLampTurnedOnChanged(
				int brightness);
	}

	/**
	 * 按键事件
	 * 
	 */
	public interface OnBluetoothDeviceAlarmClockKeyChangeListener {
		/**
		 * IOT Key Function changed
		 * 
		 * @param keyFunction
		 *            {@link AlarmClockIOTKeyFunction}
		 * @param others
		 *            extra values depending on keyFunction
		 */
		void onBluetoothDeviceAlarmClockIOTKeyFunctionChanged(int keyNumber,
				int keyType, int keyFunction, int... others);

		/**
		 * IOT Key Event changed
		 * 
		 * @param keyType
		 *            {@link AlarmClockIOTKeyEvent}
		 */
		void onBluetoothDeviceAlarmClockIOTKeyEventChanged(int keyNumber,
				int keyType);

		/**
		 * click play key
		 */
		void onBluetoothDeviceAlarmClockPLAYKeyEventChanged();
	}

	/**
	 * Each listener is static and null until its setter runs; a null field makes the matching
	 * handlers skip the frame without logging.
	 */
	private static OnAlarmClockAlarmGlobalStateChangeListener alarmGlobalStateListener;
	private static OnBluetoothDeviceAlarmClockKeyChangeListener keyListener;
	private static OnAlarmClockTimeTypeChangeListener timeTypeListener;
	private static OnAlarmClockMaxBrightnessWhiteLampTurnedOnChangeListener maxBrightnessListener;
	private static OnAlarmClockAlarmWithWhiteLampOnAheadOfTimeChangeListener alarmWhiteLampListener;
	private static OnAlarmClockAlarmCustomFunctionChangeListener alarmCustomFunctionListener;

	private static OnAlarmClockAlarmGlobalModeChangeListener alarmGlobalModeListener;
	private static OnAlarmClockScreenBrightnessChangeListener screenBrightnessListener;
	private static OnAlarmClockFMDefaultChannelChangeListener fmDefaultChannelListener;

	/**
	 * 获取最大白灯提前点亮的时间
	 * <p>
	 * {@link OnAlarmClockAlarmWithWhiteLampOnAheadOfTimeChangeListener#onBluetoothDeviceAlarmClockAlarmWithWhiteLampOnAheadOfTime(int, int)}
	 */
	public void getAlarmWithWhiteLampOnAheadOfTimeStatusWithAlarmIndex(
			int alarmIndex) {
		// Each request here is built as buildFrameInts(8, op, item, params). op is 2 in every get
		// method and 3 in every set method, and item is the code that setCommand later matches in
		// data[1], here 9 for one alarm index.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 9, new int[] { alarmIndex }));
	}

	/**
	 * 获取闹钟提前通知时间
	 * 
	 */
	public void getNoticeTimeAheadOfAlarmTime(int alarmIndex) {
		// Requests item 20 for one alarm. A reply under 0x02 takes the eight-byte path in
		// setCommand, while one under 0x04 goes to handleAlarmNotice.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 20, new int[] { alarmIndex }));
	}

	/**
	 * 设置闹钟为开状态
	 * <p>
	 * 
	 */
	public void setTurnOnAlarmNotice(int alarmIndex) {
		// Item 23 with 1 for on; setTurnOffAlarmNotice sends 2 for the same alarm.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 23, new int[] { alarmIndex, 1 }));
	}

	/**
	 * 设置闹钟为关状态
	 * <p>
	 * 
	 */
	public void setTurnOffAlarmNotice(int alarmIndex) {
		// Item 23 with 2, the off value.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 23, new int[] { alarmIndex, 2 }));
	}

	/**
	 * 设置小睡时间
	 * <p>
	 * 
	 */
	public void setAlarmSnoozeTime(int minutes) {
		// Item 7 with the minutes as one parameter.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 7, new int[] { minutes }));
	}

	/**
	 * 读取小睡时间
	 * <p>
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockAlarmSnoozeTimeChanged(int)}
	 */
	public void getAlarmSnoozeTime() {
		// Empty params, so only the item code is sent; the reply reaches handleAlarmSnoozeTime.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 7, new int[] {}));
	}

	/**
	 * 设置闹铃回响时间
	 * <p>
	 * 
	 */
	public void setAlarmRingTurnedOffTime(int minutes) {
		// Item 16 with the minutes as one parameter.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 16, new int[] { minutes }));
	}

	/**
	 * 读取闹铃回响时间
	 * <p>
	 * {@link OnAlarmClockAlarmGlobalStateChangeListener#onBluetoothDeviceAlarmClockAlarmRingTurnedOffTimeChanged(int)}
	 */
	public void getAlarmRingTurnedOffTime() {
		// Item 16 read; the reply is handled by handleAlarmRingTurnedOffTime.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 16, new int[] {}));
	}

	/**
	 * 设置闹钟状态
	 * 
	 * {@link OnAlarmClockAlarmGlobalStateChangeListener#onBluetoothDeviceAlarmClockAlarmRingingRightNow(int, int)}
	 */
	public void enableAlarmRightNowWithRingSourceType(
			int alarmRingSourceType, int riging) {
		// FM sends the value as four bytes through intToBytes and buildFrame4. NORMAL sends the
		// source alone and ignores riging. RING sends riging as a second parameter. Any other
		// source is logged and nothing is sent.
		switch (alarmRingSourceType) {
		case BluetoothDeviceAlarmRingSourceType.FM:
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame4(8,
					3, 15, alarmRingSourceType,
					BluetoothByteUtils.intToBytes(riging)));
			break;
		case BluetoothDeviceAlarmRingSourceType.NORMAL:
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
					3, 15, new int[] { alarmRingSourceType }));
			break;
		case BluetoothDeviceAlarmRingSourceType.RING:
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
					3, 15, new int[] { alarmRingSourceType, riging }));
			break;
		default:
			reportInvalidCommand();
			break;
		}
	}

	/**
	 * 获取闹铃返回方式
	 * <p>
	 * {@link OnAlarmClockAlarmGlobalStateChangeListener#onBluetoothDeviceAlarmClockAlarmRingReturnModeChanged(int, int)}
	 */
	public void getAlarmRingReturnMode() {
		// Item 17 read; the reply's byte 2 tells handleAlarmRingReturnMode how wide the value is.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 17, new int[] {}));
	}

	/**
	 * 设置闹铃返回方式
	 * <p>
	 * {@link OnAlarmClockAlarmGlobalStateChangeListener#onBluetoothDeviceAlarmClockAlarmRingReturnModeChanged(int, int)}
	 */
	public void setAlarmRingReturnMode(int alarmRingSourceType, int ringing) {
		// Source 1 sends the value as four bytes and source 2 as one parameter. Any other source
		// sends nothing and, unlike enableAlarmRightNowWithRingSourceType, logs nothing.
		switch (alarmRingSourceType) {
		case 1:
			// value sent as four bytes
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame4(8,
					3, 17, alarmRingSourceType,
					BluetoothByteUtils.intToBytes(ringing)));
			break;
		case 2:
			BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
					3, 17, new int[] { alarmRingSourceType, ringing }));
			break;
		}
	}

	/**
	 * 设置亮度
	 * <p>
	 * 
	 */
	public void setMaxBrightnessWhiteLampTurnedOn(int brightness) {
		// Item 1 with the brightness as one parameter.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 1, new int[] { brightness }));
	}

	/**
	 * 获取亮度
	 * <p>
	 * {@link OnAlarmClockMaxBrightnessWhiteLampTurnedOnChangeListener#onBluetoothDeviceAlarmClockMaxBrightnessWhiteLampTurnedOnChanged(int)}
	 */
	public void getMaxBrightnessWhiteLampTurnedOn() {
		// Item 1 read; the reply goes to handleMaxBrightness.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 1, new int[] {}));
	}

	/**
	 * 设置屏幕亮度
	 * <p>
	 * {@link OnAlarmClockScreenBrightnessChangeListener#onBluetoothDeviceAlarmClockScreenBrightnessChanged(int)}
	 */
	public void setScreenBrightness(int brightness) {
		// Item 2 with the brightness as one parameter.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 2, new int[] { brightness }));
	}

	/**
	 * 获取屏幕亮度
	 * <p>
	 * {@link OnAlarmClockScreenBrightnessChangeListener#onBluetoothDeviceAlarmClockScreenBrightnessChanged(int)}
	 */
	public void getScreenBrightness() {
		// Item 2 read; the reply goes to handleScreenBrightness.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 2, new int[] {}));
	}

	/**
	 * 设置IOT按键自定义功能
	 * 
	 * <p>
	 * {@link OnBluetoothDeviceAlarmClockKeyChangeListener#onBluetoothDeviceAlarmClockIOTKeyFunctionChanged(int,
	 * int, int, int...)}
	 */
	public void setIOTKeyCustomFunctionWithKeyNumber(int keyNumber,
			int keyType, int keyFunction, int... quantities) {
		// For the FM function the first quantity becomes four bytes through intToBytes, so
		// quantities must not be empty. Other functions cast each quantity to a byte, keeping its
		// low eight bits, so 300 is sent as 44. buildFrame6 then gets the key number, key type and
		// function ahead of these bytes.
		byte[] objects;
		switch (keyFunction) {
		case AlarmClockIOTKeyFunction.BluetoothDeviceAlarmClockIOTKeyFunctionFM:
			objects = BluetoothByteUtils.intToBytes(quantities[0]);
			break;
		default:
			objects = new byte[quantities.length];
			for (int i = 0; i < objects.length; i++) {
				objects[i] = (byte) quantities[i];
			}
			break;
		}
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame6(8,
				3, 3, keyNumber, keyType, keyFunction, objects));
	}

	/**
	 * 获取IOT按键
	 * 
	 */
	public void getIOTKeyCustomFucntion(int keyNumber, int keyType) {
		// Key number and key type select which key's function the device reports back under item
		// 3.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 3, new int[] { keyNumber, keyType }));
	}

	/**
	 * 获取闹钟停止后的灯光状态
	 */
	public void getAlarmStopLightState(int alarmIndex) {
		// Item 25 read for one alarm index.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 25, new int[] { alarmIndex }));
	}

	/**
	 * 设置闹钟停止后的灯光状态
	 */
	public void setAlarmStopLightState(int alarmIndex, boolean isOn) {
		// Item 25 with the alarm index and the state, true sent as 1 and false as 2.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 25, new int[] { alarmIndex, isOn ? 1 : 2 }));
	}

	/**
	 * 设置时间制式
	 * 
	 * <p>
	 * {@link OnAlarmClockTimeTypeChangeListener#onBluetoothDeviceAlarmClockTimeTypeChanged(int)}
	 */
	public void setTimeType(int type) {
		// Item 4 with the time type as one parameter.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 4, new int[] { type }));
	}

	/**
	 * 获取时间制式
	 * 
	 * <p>
	 * {@link OnAlarmClockTimeTypeChangeListener#onBluetoothDeviceAlarmClockTimeTypeChanged(int)}
	 */
	public void getTimeType() {
		// Item 4 read; the reply goes to handleTimeType.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 4, new int[] {}));
	}

	/**
	 * 设置睡眠模式 time_level <br>
	 * 
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockSleepModeTimeLevelChanged(int)}
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockSleepModeTimeIntervalChanged(int)}
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockSleepModeStatusChanged(boolean)}
	 */
	public void setSleepModeTimeLevel(int sleepModeLevel) {
		// Selector 1 marks the level, the same selector handleSleepMode reads from byte 2.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 5, new int[] { 1, sleepModeLevel }));
	}

	/**
	 * 获取睡眠模式 time_level {@link #setSleepModeTimeLevel(int)}
	 */
	public void getSleepModeTimeLevel() {
		// Reads with selector 1 only, so the reply reports the level.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 5, new int[] { 1 }));
	}

	/**
	 * 设置睡眠模式 time_interval {@link #setSleepModeTimeLevel(int)}
	 */
	public void setSleepModeTimeInterval(int sleepModeInterval) {
		// Selector 2 marks the interval.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 5, new int[] { 2, sleepModeInterval }));
	}

	/**
	 * 获取睡眠模式 time_interval {@link #setSleepModeTimeLevel(int)}
	 */
	public void getSleepModeTimeInterval() {
		// Reads with selector 2, so the reply reports the interval.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 5, new int[] { 2 }));
	}

	/**
	 * 设置默认FM频道
	 * 
	 * @param freq
	 *            {@link OnAlarmClockFMDefaultChannelChangeListener}
	 */
	public void setFMDefaultChannel(int freq) {
		// The frequency goes out as four bytes through intToBytes and buildFrame3, and
		// handleFMDefaultChannel joins four bytes back with bytesToInt.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame3(8,
				3, 11, BluetoothByteUtils.intToBytes(freq)));
	}

	/**
	 * 获取默认FM频道 {@link OnAlarmClockFMDefaultChannelChangeListener}
	 */
	public void getFMDefaultChannel() {
		// Item 11 read; a reply that is not six bytes long is logged as invalid.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 11, new int[] {}));
	}

	/**
	 * 设置小睡时间 time_level
	 * 
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockSnoozeModeTimeLevelChanged(int)}
	 */
	public void setSnoozeModeTimeLevel(int snoozeModeLevel) {
		// Item 6 with selector 1 for the level.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 6, new int[] { 1, snoozeModeLevel }));
	}

	/**
	 * 读取小睡模式 time_level
	 * 
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockSnoozeModeTimeLevelChanged(int)}
	 * {@link #setSnoozeModeTimeLevel(int)}
	 */
	public void getSnoozeModeTimeLevel() {
		// Item 6 read with selector 1.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 6, new int[] { 1 }));
	}

	/**
	 * 设置小睡模式 time_interval
	 * 
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockSnoozeModeTimeIntervalChanged(int)}
	 * {@link #setSnoozeModeTimeLevel(int)}
	 */
	public void setSnoozeModeTimeInterval(int snoozeModeInterval) {
		// Item 6 with selector 2 for the interval.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 6, new int[] { 2, snoozeModeInterval }));
	}

	/**
	 * 读取小睡模式 time_interval
	 * 
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockSnoozeModeTimeIntervalChanged(int)}
	 */
	public void getSnoozeModeTimeInterval() {
		// Item 6 read with selector 2.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 6, new int[] { 2 }));
	}

	/**
	 * 获取闹钟自定义功能
	 * 
	 */
	public void getAlarmWithCustomFunctionStatusWithAlarmIndex(int alarmIndex) {
		// Item 8 read for one alarm; the reply's length decides which custom-function callback
		// runs.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 8, new int[] { alarmIndex }));
	}

	/**
	 * 设置模式
	 * 
	 * <p>
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockModeChanged(int)}
	 */
	public void setMode(int modeType) {
		// Item 13 with the mode as one parameter.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 13, new int[] { modeType }));
	}

	/**
	 * 获取模式 {@link OnAlarmClockAlarmGlobalModeChangeListener}
	 * 
	 */
	public void getMode() {
		// Item 13 read; the reply goes to handleMode.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 13, new int[] {}));
	}

	/**
	 * 设置蓝牙连接模式: {@link AlarmClockBluetoothConnectionMode#ModeAuto} or
	 * {@link AlarmClockBluetoothConnectionMode#ModeManual}
	 * 
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockModeBluetoothConnectionChanged(int)}
	 */
	public void setBluetoothConnectionMode(int mode) {
		// Item 12 with the mode as one parameter.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 12, new int[] { mode }));
	}

	/**
	 * 获取蓝牙连接模式:
	 * {@link AlarmClockBluetoothConnectionMode#ModeAuto} or
	 * {@link AlarmClockBluetoothConnectionMode#ModeManual} <br>
	 * 
	 * {@link OnAlarmClockAlarmGlobalModeChangeListener#onBluetoothDeviceAlarmClockModeBluetoothConnectionChanged(int)}
	 */
	public void getBluetoothConnectionMode() {
		// Item 12 read; the reply goes to handleBluetoothConnectionMode.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 12, new int[] {}));
	}

	/**
	 * 设置最大白灯提前点亮的时间
	 * <p>
	 * 
	 * @param minutes
	 *            0-255
	 */
	public void setAlarmWithWhiteLampOnAheadOfTimeWithAlarmIndex(
			int alarmIndex, int minutes) {
		// The value travels as one byte, so anything outside 0-255 is logged and nothing is sent.
		if (minutes > 0xff || minutes < 0) {
			reportInvalidCommand();
			return;
		}
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 9, new int[] { alarmIndex, minutes }));
	}

	/**
	 * 设置闹钟带custom function参数
	 * <p>
	 * 
	 * @param alarmSource
	 *            {@link AlarmClockAlarmWithCustomFunction}
	 * 
	 */
	public void setAlarmWithCustomFunctionWithAlarmIndex(int alarmIndex,
			int alarmSource) {
		// Item 8 with the alarm index and a source or function code.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 8, new int[] { alarmIndex, alarmSource }));
	}

	/**
	 * 设置闹钟提前通知时间
	 * 
	 * @param enabledDayIndexs
	 *            day indexes packed into one bit mask
	 */
	public void setNoticeTimeAheadOfAlarmTime(int alarmIndex,
			int wantedTime, int time, int... enabledDayIndexs) {
		// The day numbers are packed by bitsToValue, so days 1 and 7 become 2 + 1 = 3; no days
		// give 0.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 20, new int[] { alarmIndex, wantedTime, time,
						bitsToValue(enabledDayIndexs) }));
	}

	/**
	 * 设置冒号显示状态
	 * 
	 */
	public void setColonState(boolean display) {
		// true goes out as 1 and false as 2, and handleColonState reports on only for 1.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(
				8,
				3,
				29,
				new int[] { display ? 1 : 2 }));
	}

	/**
	 * 获取冒号显示状态
	 * 
	 */
	public void getColonState() {
		// Item 29 read; the reply's last byte carries the state.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 29, new int[] {}));
	}

	/**
	 * 设置亮度值
	 * 
	 * @param onValue
	 *            0-100
	 */
	public void setLightValue(int onValue) {
		// Values outside 0-100 return silently, without the log line that
		// setAlarmWithWhiteLampOnAheadOfTimeWithAlarmIndex writes.
		if (onValue < 0 || onValue > 100)
			return;
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 30, new int[] { onValue }));
	}

	/**
	 * 获取亮度值
	 */
	public void getLightValue() {
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 30, new int[] {}));
	}

	/**
	 * 设置 温度制式
	 * 
	 */
	public void setTemptureType(int onValue) {
		// Item 31 with one parameter; replies are reported with their value offset by 10.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 31, new int[] { onValue }));
	}

	/**
	 * 获取 温度制式
	 * 
	 */
	public void getTemptureType() {
		// Item 31 read; the reply may be four or five bytes long.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 31, new int[] {}));
	}

	/**
	 * 设置白噪
	 * 
	 * @param whiteNoiseStatus
	 * @param soundValue
	 */
	public void setStateWriteNoice(int whiteNoiseStatus, int soundValue) {
		// Item 32 with status then sound; the time value that replies carry in byte 4 is not part
		// of this request.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 32, new int[] { whiteNoiseStatus, soundValue }));
	}

	/**
	 * 获取白噪
	 * 
	 */
	public void getStateWriteNoice() {
		// Item 32 read; a reply under 0x02 refreshes the stored white-noise status.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 32, new int[] {}));
	}

	/**
	 * get key lock state
	 * 
	 */
	public void getStateKeyLock() {
		// Item 27 read; the reply must be three bytes long.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 27, new int[] {}));
	}

	/**
	 * 获取 时间状态
	 * 
	 */
	public void getStateTime() {
		// Item 28 read; the reply must be three bytes long.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 28, new int[] {}));
	}

	/**
	 * 设置报警声音
	 */
	public void setAlarmVolume(int onValue) {
		// Item 14 with the volume as one parameter.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				3, 14, new int[] { onValue }));
	}

	/**
	 * 获取报警声音
	 */
	public void getAlarmVolume() {
		// Item 14 read; the reply goes to handleAlarmVolume.
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(8,
				2, 14, new int[] {}));
	}

	/**
	 * Each setter overwrites one static listener field; passing null stops the matching callbacks.
	 */
	public void setOnMaxBrightnessWhiteLampTurnedOnChangeListener(
			OnAlarmClockMaxBrightnessWhiteLampTurnedOnChangeListener maxBrightnessWhiteLampTurnedOnChangeListener) {
		maxBrightnessListener = maxBrightnessWhiteLampTurnedOnChangeListener;
	}

	public void setOnAlarmClockAlarmCustomFunctionChangeListener(
			OnAlarmClockAlarmCustomFunctionChangeListener onBluetoothDeviceAlarmClockAlarmCustomFunctionChangeListener) {
		alarmCustomFunctionListener = onBluetoothDeviceAlarmClockAlarmCustomFunctionChangeListener;
	}

	/**
	 * This listener receives items 3, 19 and 22.
	 */
	public void setOnBluetoothDeviceAlarmClockKeyChangeListener(
			OnBluetoothDeviceAlarmClockKeyChangeListener onBluetoothDeviceAlarmClockKeyListener) {
		keyListener = onBluetoothDeviceAlarmClockKeyListener;
	}

	/**
	 * This listener receives items 10, 14-18, 20, 21, 23 and 27-32.
	 */
	public void setOnAlarmClockAlarmGlobalStateChangeListener(
			OnAlarmClockAlarmGlobalStateChangeListener onBluetoothDeviceAlarmClockAlarmListener) {
		alarmGlobalStateListener = onBluetoothDeviceAlarmClockAlarmListener;
	}

	public void setOnAlarmClockTimeTypeChangeListener(
			OnAlarmClockTimeTypeChangeListener onAlarmClockTypeChangeListener) {
		timeTypeListener = onAlarmClockTypeChangeListener;
	}

	/**
	 * This listener receives items 5, 6, 7, 12 and 13.
	 */
	public void setOnAlarmClockAlarmGlobalModeChangeListener(
			OnAlarmClockAlarmGlobalModeChangeListener onBluetoothDeviceAlarmClockModeChangeListener) {
		alarmGlobalModeListener = onBluetoothDeviceAlarmClockModeChangeListener;
	}

	public void setOnBluetoothDeviceAlarmClockScreenBrightnessChangeListener(
			OnAlarmClockScreenBrightnessChangeListener bluetoothDeviceAlarmClockScreenBrightnessChangeListener) {
		screenBrightnessListener = bluetoothDeviceAlarmClockScreenBrightnessChangeListener;
	}

	public void setOnAlarmClockFMDefaultChannelChangeListener(
			OnAlarmClockFMDefaultChannelChangeListener fmChangeListener) {
		fmDefaultChannelListener = fmChangeListener;
	}

	public void setOnAlarmClockAlarmWithWhiteLampOnAheadOfTimeChangeListener(
			OnAlarmClockAlarmWithWhiteLampOnAheadOfTimeChangeListener bluetoothDeviceAlarmClockAlarmWithWhiteLampOnAheadOfTimeChangeListener) {
		alarmWhiteLampListener = bluetoothDeviceAlarmClockAlarmWithWhiteLampOnAheadOfTimeChangeListener;
	}
}
