/*
 * Converts reply frames from a Bluetooth device into typed listener callbacks, and builds request
 * frames for lamp effects, microphone, recording, favourite-list and similar settings, which it
 * sends through BluetoothDeviceCommandManager. Received frames enter through setCommand, which
 * passes them to dispatchCommand. That method splits them first by byte 0 (0x04 for set-status
 * replies, 0x02 for get-status replies), then by byte 1 as a sub-type, and usually by byte 2 as an
 * item. Listeners and a few cached flags live in static fields shared through the single instance.
 * A request method that takes a listener therefore replaces the one used for every later reply of
 * that kind, solicited or not. Favourite-list replies can span several packets, which are buffered
 * until the count announced in the reply is reached.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import android.util.Log;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙音箱管理类
 *
 */
public class BluetoothDeviceSoundBoxManager {

	/**
	 * Public and static, so code outside this class can also assign it directly; both lamp-volume
	 * reply branches read it.
	 */
	public static OnBluetoothDeviceSoundBoxLampVolumeChangedListener lampVolumeListener;
	/**
	 * Public and static like lampVolumeListener; each setFavoriteListSong call replaces it, and
	 * only the single-song control reply (set group, sub-type 0x05, item 0x02) reads it.
	 */
	public static OnBluetoothDeviceSoundBoxFavoriteSongListSingleSongControlStatusChangedListener favoriteSongListSingleSongControlListener;
	/**
	 * Unlike the other listener fields this is an instance field. Because instance is assigned at
	 * class load and never cleared in this class, every getInstance call returns the same object,
	 * so it is shared in practice.
	 */
	private OnBluetoothDeviceSoundBoxFolderCurrentAgeChangedListener folderCurrentAgeListener;
	private static OnBluetoothDeviceSoundBoxHomeTeamChangedListener homeTeamListener;
	private static OnBluetoothDeviceSoundBoxGlobalUIChangedListener globalUiListener;
	private static OnBluetoothDeviceSoundBoxAlbumStatusChangedListener albumStatusListener;
	private static OnBluetoothDeviceSoundBoxUsbSoundCardStatusChangedListener usbSoundCardListener;
	private static OnBluetoothDeviceSoundBoxWakeUpListener wakeUpListener;
	private static OnBluetoothDeviceSoundBoxLampEffectStatusChangedListener lampEffectListener;
	private static OnBluetoothDeviceSoundBoxMicrophoneStatusChangedListener microphoneStatusListener;
	private static OnBluetoothDeviceSoundBoxFavoriteListModeOnOffStatusChangedListener favoriteListModeListener;
	/** 是否开启了喜爱列表模式 */
	private static boolean favoriteListModeOn;
	private static OnBluetoothDeviceSoundBoxDeviceSceneStatusChangedListener deviceSceneListener;
	/**
	 * Cached for isUsbSoundCardPlugIn. Only the get-reply branch writes it, and only when
	 * usbSoundCardListener is non-null, so it stays false until such a reply is handled with a
	 * listener registered.
	 */
	private static boolean usbSoundCardPlugIn;
	private static OnBluetoothDeviceSoundBoxRecordPlaybackStatusChangedListener recordPlaybackStatusListener;
	private static OnBluetoothDeviceSoundBoxRecordPlaybackControlStatusChangedListener recordPlaybackControlListener;
	private static OnBluetoothDeviceSoundBoxRecordPlaybackFileDeleteStatusChangedListener recordPlaybackFileDeleteListener;
	private static OnBluetoothDeviceSoundBoxRecordMotionStatusChangedListener recordMotionListener;
	private static OnBluetoothDeviceSoundBoxRecordFileNumberListener recordFileNumberListener;
	/** 麦克风是否被插入 */
	private static boolean microphonePlugIn;
	private static OnBluetoothDeviceSoundBoxSleepModeStatusChangedListener sleepModeListener;
	private static OnBluetoothDeviceSoundBoxDeviceTimeChangedListener deviceTimeListener;
	private static OnBluetoothDeviceSoundBoxFavoriteListListener favoriteListListener;
	/**
	 * Buffer for favourite-list packets across several incoming frames. It is emptied once the
	 * expected number of packets has arrived and when a new list is requested.
	 */
	private static List<List<Integer>> favoriteSongLists = new ArrayList<List<Integer>>();
	/**
	 * Overwritten by every favourite-list packet that carries songs; it decides how many packets
	 * the buffer waits for.
	 */
	private static int songCount;// 歌曲总数

	/**
	 * Created eagerly at class load; the private constructor keeps other classes from making more.
	 */
	private static BluetoothDeviceSoundBoxManager instance = new BluetoothDeviceSoundBoxManager();

	private BluetoothDeviceSoundBoxManager() {
	}

	/**
	 * 分发命令
	 * @param command 需要分发的命令
	 */
	private void dispatchCommand(byte[] command) {
		// Byte 0 chooses the reply group and byte 1 the sub-type. The 0x0a and 0x0b paths read
		// byte 2 with no length check, so any frame reaching them needs at least three bytes.
		byte cmdId = command[0];
		// Branches that consume a frame, or drop it on purpose, return directly. Malformed frames
		// that hit a break instead unwind every enclosing switch and reach the shared
		// invalid-command log at the end.
		switch (cmdId) {
		// 设置状态返回命令
		case 0x04:
			switch (command[1]) {
			// 当前年龄
			case 0x0a:
				// The age byte is a signed Java byte widened to int, so values above 0x7F arrive
				// negative; for example 0x90 becomes -112.
				if (folderCurrentAgeListener == null) {
					return;
				}
				folderCurrentAgeListener.onBluetoothDeviceFolderCurrentAgeChanged(command[2]);
				return;
			// 主队编号
			case 0x0b:
				if (homeTeamListener == null) {
					return;
				}
				homeTeamListener.onBluetoothDeviceSoundBoxHomeTeamChanged(command[2]);
				return;
			// 播放唤醒词状态
			case 0x64:
				// A wake-up reply must be exactly three bytes with byte 2 equal to 0x01. Any other
				// shape is logged as invalid feedback. With no listener registered, a three-byte
				// frame is dropped without a log.
				if (command.length == 3) {
					if (wakeUpListener == null) {
						return;
					}
					if (command[2] == 0x01) {
						wakeUpListener.OnBluetoothDeviceSoundBoxWakeUp();
						return;
					}
				}
				CommandLogger.log("command", "无效的反馈状态命令");
				return;
			// 专注切换模式状态
			case 0x65:
				// Same shape check as the wake-up reply: byte 2 value 0x01 maps to
				// AlbumStatus.PREVIOUS and 0x02 to AlbumStatus.NEXT.
				if (command.length == 3) {
					if (albumStatusListener == null) {
						return;
					}
					if (command[2] == 0x01) {
						albumStatusListener.onBluetoothDeviceSoundBoxAlbumStatusChanged(AlbumStatus.PREVIOUS);
						return;
					} else if (command[2] == 0x02) {
						albumStatusListener.onBluetoothDeviceSoundBoxAlbumStatusChanged(AlbumStatus.NEXT);
						return;
					}
				}
				CommandLogger.log("command", "无效的反馈状态命令");
				return;
			// 灯效状态
			case 0x02:
				// Byte 2 selects the lamp item: 0x01 for on/off with type and brightness, 0x02 for
				// volume. Other items return without logging.
				switch (command[2]) {
				// 灯效开关与类型
				case 0x01:
					// Six bytes: byte 3 is the on flag (0x01 on, 0x02 off), and bytes 4 and 5 are
					// passed as the type and brightness arguments.
					if (command.length == 6) {
						if (lampEffectListener == null) {
							return;
						}
						if (command[3] == 0x01) {
							lampEffectListener.onBluetoothDeviceSoundBoxLampEffectStatusChanged(true, command[4],
									command[5]);
							return;
						} else if (command[3] == 0x02) {
							lampEffectListener.onBluetoothDeviceSoundBoxLampEffectStatusChanged(false, command[4],
									command[5]);
							return;
						}
					}
					// A wrong length or an unknown flag breaks out of both switches and ends at
					// the shared invalid-command log.
					break;
				// 灯效音量
				case 0x02:
					// A four-byte volume frame counts as handled even when no listener is set.
					if (command.length == 4) {
						if (lampVolumeListener != null) {
							lampVolumeListener.onBluetoothDeviceSoundBoxLampVolumeStatus(command[3]);
						}
						return;
					}
					break;

				default:
					return;
				}
				break;
			// USB声卡状态
			case 0x03:
				// Only item 0x01 is understood here; other items return silently before the length
				// is checked.
				if (command[2] != 0x01) {
					return;
				}
				// Unlike the get-reply branch for the same sub-type, this branch does not update
				// usbSoundCardPlugIn.
				if (command.length == 4) {
					if (usbSoundCardListener == null) {
						return;
					}
					if (command[3] == 0x01) {
						usbSoundCardListener.OnBluetoothDeviceSoundBoxUsbSoundCardStatusChanged(true);
						return;
					} else if (command[3] == 0x02) {
						usbSoundCardListener.OnBluetoothDeviceSoundBoxUsbSoundCardStatusChanged(false);
						return;
					}
				}
				break;
			// 睡眠定时状态
			case 0x04:
				// Uses the same layout as the USB sound card reply: item 0x01, then byte 3 as 0x01
				// for on or 0x02 for off.
				if (command[2] != 0x01) {
					return;
				}
				if (command.length == 4) {
					if (sleepModeListener == null) {
						return;
					}
					if (command[3] == 0x01) {
						sleepModeListener.OnBluetoothDeviceSoundBoxSleepModeStatusChanged(true);
						return;
					} else if (command[3] == 0x02) {
						sleepModeListener.OnBluetoothDeviceSoundBoxSleepModeStatusChanged(false);
						return;
					}
				}
				break;
			// 自定义按键状态
			case 0x05:
				switch (command[2]) {
				// 喜爱列表模式开关
				case 0x01:
					// Any byte 3 other than 0x01 counts as off. The cached flag is written before
					// the listener check, so isFavoriteListModeOn follows the frame even when no
					// listener is set.
					if (command.length == 4) {
						favoriteListModeOn = command[3] == 0x01;
						if (favoriteListModeListener != null) {
							if (command[3] == 0x01) {
								favoriteListModeListener.onBluetoothDeviceSoundBoxFavoriteListModeOnOffStatusChanged(true);
							} else {
								favoriteListModeListener.onBluetoothDeviceSoundBoxFavoriteListModeOnOffStatusChanged(false);
							}
						}
						return;
					}
					break;
				// 喜爱列表单曲控制
				case 0x02:
					// Nine bytes: byte 3 becomes the on argument and byte 4 the play argument
					// (0x01 true, 0x02 false for each). BluetoothByteUtils.bytesToInt joins bytes
					// 5 to 8 into the song index. For example, byte 3 = 0x02 and byte 4 = 0x01
					// gives (index, false, true).
					if (command.length == 9) {
						if (favoriteSongListSingleSongControlListener == null) {
							return;
						}
						if (command[3] == 0x01) {
							if (command[4] == 0x01) {
								favoriteSongListSingleSongControlListener
										.onBluetoothDeviceSoundBoxFavoriteSongListSingleSongControlStatusChanged(
												BluetoothByteUtils
														.bytesToInt(new byte[] { command[5], command[6], command[7],
																command[8] }), true, true);
								return;
							} else if (command[4] == 0x02) {
								favoriteSongListSingleSongControlListener
										.onBluetoothDeviceSoundBoxFavoriteSongListSingleSongControlStatusChanged(
												BluetoothByteUtils
														.bytesToInt(new byte[] { command[5], command[6], command[7],
																command[8] }), true, false);
								return;
							}
						} else if (command[3] == 0x02) {
							if (command[4] == 0x01) {
								favoriteSongListSingleSongControlListener
										.onBluetoothDeviceSoundBoxFavoriteSongListSingleSongControlStatusChanged(
												BluetoothByteUtils
														.bytesToInt(new byte[] { command[5], command[6], command[7],
																command[8] }), false, true);
								return;
							} else if (command[4] == 0x02) {
								favoriteSongListSingleSongControlListener
										.onBluetoothDeviceSoundBoxFavoriteSongListSingleSongControlStatusChanged(
												BluetoothByteUtils
														.bytesToInt(new byte[] { command[5], command[6], command[7],
																command[8] }), false, false);
								return;
							}
						}
					}
					break;
				// 设备时间
				case 0x03:
					// Twelve bytes: byte 3 is the on flag, bytesToInt joins bytes 4 to 7 into the
					// start time, and bytes 8 to 11 are passed one by one as repeat1 to repeat4.
					if (command.length == 12) {
						if (deviceTimeListener == null) {
							return;
						}
						if (command[3] == 0x01) {
							deviceTimeListener.onBluetoothDeviceSoundBoxDeviceTimeChanged(true,
									BluetoothByteUtils
											.bytesToInt(new byte[] { command[4], command[5], command[6], command[7] }),
									command[8], command[9], command[10], command[11]);
							return;
						} else if (command[3] == 0x02) {
							deviceTimeListener.onBluetoothDeviceSoundBoxDeviceTimeChanged(false,
									BluetoothByteUtils
											.bytesToInt(new byte[] { command[4], command[5], command[6], command[7] }),
									command[8], command[9], command[10], command[11]);
							return;
						}
					}
					break;
				// 设备场景
				case 0x04:
					// Five bytes: byte 3 is the on flag and byte 4 is passed through as the raw
					// scene number.
					if (command.length == 5) {
						if (deviceSceneListener == null) {
							return;
						}
						if (command[3] == 0x01) {
							deviceSceneListener.onBluetoothDeviceSoundBoxDeviceSceneStatusChanged(true, command[4]);
							return;
						} else if (command[3] == 0x02) {
							deviceSceneListener.onBluetoothDeviceSoundBoxDeviceSceneStatusChanged(false, command[4]);
							return;
						}
					}
					break;

				default:
					return;
				}
				break;
			// 麦克风与全局UI状态
			case 0x06:
				// Every item in this group needs exactly four bytes. Each inner case returns, so
				// control never falls through into the recording case below.
				if (command.length != 4) {
					return;
				}
				switch (command[2]) {
				// 音量大小
				case 0x01:
					// Volume and reverberation values are signed bytes widened to int.
					if (microphoneStatusListener != null) {
						microphoneStatusListener
								.onBluetoothDeviceSoundBoxMicrophoneVolumeChanged(command[3]);
					}
					return;
				// 混响大小
				case 0x02:
					if (microphoneStatusListener != null) {
						microphoneStatusListener
								.onBluetoothDeviceSoundBoxMicrophoneReverberationChanged(command[3]);
					}
					return;
				// 第一优先
				case 0x03:
					if (microphoneStatusListener != null) {
						if (command[3] == 0x01) {
							microphoneStatusListener
									.onBluetoothDeviceSoundBoxMicrophoneFirstChanged(true);
						} else if (command[3] == 0x02) {
							microphoneStatusListener
									.onBluetoothDeviceSoundBoxMicrophoneFirstChanged(false);
						} else {
							CommandLogger.log("命令无效", "命令无效");
						}
					}
					return;
				// 麦克风插入状态
				case 0x04:
					// microphonePlugIn is written only here and in the matching get-reply branch,
					// and only when globalUiListener is set. Without that listener,
					// isMicrophonePlugin keeps its previous value.
					if (globalUiListener != null) {
						if (command[3] == 0x01) {
							globalUiListener.onBluetoothDeviceSoundBoxMicrophonePluginChanged(true);
							microphonePlugIn = true;
						} else if (command[3] == 0x02) {
							globalUiListener.onBluetoothDeviceSoundBoxMicrophonePluginChanged(false);
							microphonePlugIn = false;
						} else {
							CommandLogger.log("命令无效", "命令无效");
						}
					}
					return;

				default:
					return;
				}
			// 录播动作状态
			case 0x07:
				// Needs a listener, five bytes and item 0x01. Byte 3 is the action (RecordMotion
				// codes) and byte 4 its result, whose meaning depends on the action (see the
				// RecordStatus nested classes).
				if (recordMotionListener != null && command.length == 5 && command[2] == 0x01) {
					recordMotionListener.onBluetoothDeviceSoundBoxRecordMotionStatusChanged(command[3], command[4]);
					// Only a successful START also calls
					// BluetoothDeviceManager.dealWithRecordMode, after the listener has been told.
					// Because the whole block is guarded by recordMotionListener, this call never
					// happens when no listener is registered.
					if (command[3] == RecordMotion.START && command[4] == RecordStatus.Start.SUCCESS) {
						// 进入到了录播模式
						BluetoothDeviceManager.dealWithRecordMode();
					}
				}
				return;
			// 录播相关状态
			case 0x08:
				switch (command[2]) {
				// 录音文件播放状态
				case 0x01:
					if (recordPlaybackStatusListener != null) {
						// Byte 3 selects start (0x01) or stop (0x02) and byte 4 carries the
						// status. There is no length check, so the frame must hold at least five
						// bytes.
						switch (command[3]) {
						case 0x01:
							recordPlaybackStatusListener
									.onBluetoothDeviceSoundBoxRecordPlaybackStartStatusChanged(command[4]);
							break;
						case 0x02:
							recordPlaybackStatusListener
									.onBluetoothDeviceSoundBoxRecordPlaybackStopStatusChanged(command[4]);
							break;

						default:
							return;
						}
					}
					return;
				// 播放控制
				case 0x02:
					// controlPlayback stores this listener before sending, so the reply reaches
					// whoever called controlPlayback most recently.
					if (recordPlaybackControlListener != null && command.length == 4) {
						recordPlaybackControlListener.onBluetoothDeviceSoundBoxRecordPlaybackControlStatusChanged(
								command[3]);
					}
					return;
				// 删除文件
				case 0x03:
					if (recordPlaybackFileDeleteListener == null) {
						return;
					}
					// Byte 3 value 0x01 reports success and 0x02 failure; any other value breaks
					// to the invalid-command log.
					if (command[3] == 0x01) {
						recordPlaybackFileDeleteListener
								.onBluetoothDeviceSoundBoxRecordPlaybackFileDeleteStatusChanged(true);
						return;
					} else if (command[3] == 0x02) {
						recordPlaybackFileDeleteListener
								.onBluetoothDeviceSoundBoxRecordPlaybackFileDeleteStatusChanged(false);
						return;
					}
					break;

				default:
					return;
				}
				break;

			default:
				return;
			}
			break;
		// 获取状态返回命令
		case 0x02:
			switch (command[1]) {
			// 灯效状态
			case 0x02:
				switch (command[2]) {
				// 灯效开关与类型
				case 0x01:
					// Same layout as the set-reply lamp branch, but the listener check sits
					// inside, so a well-formed frame is consumed even when no listener is set.
					if (command.length == 6) {
						if (command[3] == 0x01) {
							if (lampEffectListener != null) {
								lampEffectListener.onBluetoothDeviceSoundBoxLampEffectStatusChanged(true, command[4],
										command[5]);
							}
							return;
						} else if (command[3] == 0x02) {
							if (lampEffectListener != null) {
								lampEffectListener.onBluetoothDeviceSoundBoxLampEffectStatusChanged(false, command[4],
										command[5]);
							}
							return;
						}
					}
					break;
				// 灯效音量
				case 0x02:
					if (command.length == 4) {
						if (lampVolumeListener != null) {
							lampVolumeListener.onBluetoothDeviceSoundBoxLampVolumeStatus(command[3]);
						}
						return;
					}
					lampVolumeListener.onBluetoothDeviceSoundBoxLampVolumeStatus(command[3]);
					return;

				default:
					return;
				}
				break;
			// USB声卡状态
			case 0x03:
				if (command[2] != 0x01) {
					return;
				}
				// Here the cached flag is written before the callback, and an unexpected byte 3
				// gets its own log message.
				if (command.length == 4) {
					if (usbSoundCardListener != null) {
						if (command[3] == 0x01) {
							usbSoundCardPlugIn = true;
							usbSoundCardListener.OnBluetoothDeviceSoundBoxUsbSoundCardStatusChanged(true);
							return;
						} else if (command[3] == 0x02) {
							usbSoundCardPlugIn = false;
							usbSoundCardListener.OnBluetoothDeviceSoundBoxUsbSoundCardStatusChanged(false);
							return;
						}
						CommandLogger.log("command", "USB声卡的开关状态不对");
					}
					return;
				}
				CommandLogger.log("command", "无效的反馈状态命令");
				return;
			// 睡眠定时
			case 0x04:
				if (command[2] != 0x01) {
					return;
				}
				// The listener check comes before the length check here, so with no listener even
				// malformed frames are dropped silently.
				if (sleepModeListener == null) {
					return;
				}
				if (command.length == 4) {
					if (command[3] == 0x01) {
						sleepModeListener.OnBluetoothDeviceSoundBoxSleepModeStatusChanged(true);
						return;
					} else if (command[3] == 0x02) {
						sleepModeListener.OnBluetoothDeviceSoundBoxSleepModeStatusChanged(false);
						return;
					}
				}
				break;
			// 自定义按键状态
			case 0x05:
				switch (command[2]) {
				// 喜爱列表模式开关
				case 0x01:
					if (command.length == 4) {
						favoriteListModeOn = command[3] == 0x01;
						if (favoriteListModeListener != null) {
							if (command[3] == 0x01) {
								favoriteListModeListener.onBluetoothDeviceSoundBoxFavoriteListModeOnOffStatusChanged(true);
							} else {
								favoriteListModeListener.onBluetoothDeviceSoundBoxFavoriteListModeOnOffStatusChanged(false);
							}
						}
						return;
					}
					break;
				// 喜爱歌单
				case 0x02:
					// With no listener the packet is discarded, not buffered.
					if (favoriteListListener == null) {
						return;
					}

					// Byte 3 value 0x01 marks a packet carrying songs: bytes 4 to 7 hold the total
					// count, and everything from byte 8 on is song data. Value 0x02 reports an
					// empty list.
					if (command[3] == 0x01 && command.length > 8) {
						// 总数
						songCount = BluetoothByteUtils.bytesToInt(new byte[] { command[4], command[5], command[6], command[7] });
						Log.d("喜爱列表", "歌曲总数 -->" + songCount);

						// The song data must be a whole number of four-byte values. For example, a
						// 48-byte frame has 40 data bytes, which is 10 values; a 46-byte frame
						// leaves 38 and is rejected with a log.
						if ((command.length - 8) % 4 == 0) {
							byte[] bytes = new byte[command.length - 8];
							// Copies bytes 8 onward into a zero-based array, so bytes[0] is
							// command[8].
							for (int j = 0; j < command.length; j++) {
								if (j >= 8) {
									bytes[j - 8] = command[j];
								}
							}
							// Each packet is stored as its own inner list, so flattenToIntArray
							// can join them in arrival order.
							favoriteSongLists.add(BluetoothByteUtils.bytesToIntegerList(bytes));
							// 每包20首，收齐所有分包后回调
							if (favoriteSongLists.size() == (songCount % 20 == 0 ? (songCount / 20) : (songCount / 20 + 1))) {
								favoriteListListener.onBluetoothDeviceSoundBoxFavoriteList(
										BluetoothByteUtils.flattenToIntArray(favoriteSongLists));
								// The buffer is replaced after a full list has been delivered,
								// and again when a new list is requested, so packets from an
								// incomplete transfer do not join the next request's list.
								favoriteSongLists = new ArrayList<List<Integer>>();
							}
							return;
						}
						Log.d("command", "命令无效");
						return;
					} else if (command[3] == 0x02) {
						// Delivers a fresh empty array and leaves the packet buffer untouched.
						favoriteListListener.onBluetoothDeviceSoundBoxFavoriteList(new int[] {});
						return;
					}
					break;
				// 设备时间
				case 0x03:
					if (deviceTimeListener == null) {
						return;
					}
					// Eleven bytes with no flag byte: bytes 3 to 6 form the start time and bytes 7
					// to 10 the repeat values. on is always reported as true.
					if (command.length == 11) {
						deviceTimeListener.onBluetoothDeviceSoundBoxDeviceTimeChanged(true,
								BluetoothByteUtils.bytesToInt(new byte[] { command[3], command[4], command[5],
										command[6] }),
								command[7], command[8], command[9], command[10]);
						return;
					}
					break;
				// 设备场景
				case 0x04:
					if (deviceSceneListener == null) {
						return;
					}
					// Four bytes: byte 3 is the scene itself, mapped 0x01 to SCENE_ONE and 0x02 to
					// SCENE_TWO, with on always true. The set reply, by contrast, carries a
					// separate flag byte.
					if (command.length == 4) {
						if (command[3] == 0x01) {
							deviceSceneListener.onBluetoothDeviceSoundBoxDeviceSceneStatusChanged(true, DeviceScene.SCENE_ONE);
							return;
						} else if (command[3] == 0x02) {
							deviceSceneListener.onBluetoothDeviceSoundBoxDeviceSceneStatusChanged(true, DeviceScene.SCENE_TWO);
							return;
						}
					}
					break;

				default:
					return;
				}
				break;
			// 麦克风与全局UI状态
			case 0x06:
				// Same four-byte layout and plug-in caching rule as the set-reply microphone
				// group.
				if (command.length != 4) {
					return;
				}
				switch (command[2]) {
				// 音量大小
				case 0x01:
					if (microphoneStatusListener != null) {
						microphoneStatusListener
								.onBluetoothDeviceSoundBoxMicrophoneVolumeChanged(command[3]);
					}
					return;
				// 混响大小
				case 0x02:
					if (microphoneStatusListener != null) {
						microphoneStatusListener
								.onBluetoothDeviceSoundBoxMicrophoneReverberationChanged(command[3]);
					}
					return;
				// 第一优先
				case 0x03:
					if (microphoneStatusListener != null) {
						if (command[3] == 0x01) {
							microphoneStatusListener
									.onBluetoothDeviceSoundBoxMicrophoneFirstChanged(true);
						} else if (command[3] == 0x02) {
							microphoneStatusListener
									.onBluetoothDeviceSoundBoxMicrophoneFirstChanged(false);
						} else {
							CommandLogger.log("命令无效", "命令无效");
						}
					}
					return;
				// 麦克风插入状态
				case 0x04:
					if (globalUiListener != null) {
						if (command[3] == 0x01) {
							globalUiListener.onBluetoothDeviceSoundBoxMicrophonePluginChanged(true);
							microphonePlugIn = true;
						} else if (command[3] == 0x02) {
							globalUiListener.onBluetoothDeviceSoundBoxMicrophonePluginChanged(false);
							microphonePlugIn = false;
						} else {
							CommandLogger.log("命令无效", "命令无效");
						}
					}
					return;

				default:
					return;
				}
			// 录音文件数量
			case 0x07:
				// Needs a listener, four bytes and item 0x01; byte 3 is the file count as a signed
				// byte, so counts above 127 arrive negative.
				if (recordFileNumberListener != null && command.length == 4 && command[2] == 0x01) {
					recordFileNumberListener.onBluetoothDeviceSoundBoxRecordFileNumber(command[3]);
				}
				return;
			// 电池显示支持状态
			case 0x09:
				if (globalUiListener == null) {
					return;
				}
				// Battery support carries its value in byte 2 itself: 0x01 means supported and
				// 0x02 not supported.
				if (command.length == 3) {
					if (command[2] == 0x01) {
						globalUiListener.onBluetoothDeviceSoundBoxBatteryDisplaySupport(true);
						return;
					} else if (command[2] == 0x02) {
						globalUiListener.onBluetoothDeviceSoundBoxBatteryDisplaySupport(false);
						return;
					}
				}
				break;
			// 当前年龄
			case 0x0a:
				// Handled exactly like the set-group 0x0a case, including the missing length
				// check.
				if (folderCurrentAgeListener == null) {
					return;
				}
				folderCurrentAgeListener.onBluetoothDeviceFolderCurrentAgeChanged(command[2]);
				return;
			// 主队编号
			case 0x0b:
				if (homeTeamListener == null) {
					return;
				}
				homeTeamListener.onBluetoothDeviceSoundBoxHomeTeamChanged(command[2]);
				return;

			default:
				return;
			}
			break;

		default:
			return;
		}
		// Reached only through a break; every return above skips this log.
		CommandLogger.log("command", "命令无效");
	}

	/**
	 * Returns the eagerly created instance; the null branch would only run if instance were
	 * cleared, which nothing in this class does.
	 */
	public static BluetoothDeviceSoundBoxManager getInstance() {
		if (instance == null) {
			instance = new BluetoothDeviceSoundBoxManager();
		}
		return instance;
	}

	/*-******************************* BEGIN 对外接口 **********************************-*/

	/**
	 * 控制录播文件的播放
	 * 
	 * @param controlNum
	 *            控制号：@see{@link BluetoothDeviceSoundBoxManager.RecordPlaybackControl}
	 *            <br>
	 *            PLAY = 0x01
	 *            <br>
	 *            PAUSE = 0x02 <br>
	 *            STOP = 0x03 <br>
	 *            PREVIOUS = 0x04 <br>
	 *            NEXT = 0x05 <br>
	 */
	public void controlPlayback(int controlNum,
			OnBluetoothDeviceSoundBoxRecordPlaybackControlStatusChangedListener listener) {
		// Stored before sending, so a reply that arrives at once already finds the listener.
		recordPlaybackControlListener = listener;
		// Each request passes 5 first, then 2 for a get or 3 for a set, then a sub-type, then the
		// payload. Where dispatchCommand handles a reply, the sub-type matches the byte 1 it
		// checks: 8 here is handled as case 0x08.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 8, new int[] { 0x02, controlNum }));
	}

	/**
	 * 录播模式控制：开始录播、暂停录播、继续录播、结束录播
	 * 
	 * @param recordMotion
	 */
	public void controlRecordMotion(int recordMotion) {
		// Payload is item 0x01 plus an action code. The result arrives through
		// recordMotionListener, which is registered separately and not passed here.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 7, new int[] { 0x01, recordMotion }));
	}

	/**
	 * 删除录播文件
	 * 
	 * @param listener
	 */
	public void deleteRecordPlaybackFile(
			OnBluetoothDeviceSoundBoxRecordPlaybackFileDeleteStatusChangedListener listener) {
		// Item 0x03 with a fixed 0x01; the reply is handled by the set-group 0x08/0x03 branch.
		recordPlaybackFileDeleteListener = listener;
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 8, new int[] { 0x03, 0x01 }));
	}

	/**
	 * 请求电池显示支持状态
	 */
	public void getBatteryDisplayStatus() {
		// A single zero placeholder; the reply carries its answer in byte 2 under get sub-type
		// 0x09 and goes to globalUiListener.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 9, new int[] { 0 }));
	}

	/**
	 * 请求设备场景状态
	 */
	public void getDeviceSceneStatus(OnBluetoothDeviceSoundBoxDeviceSceneStatusChangedListener listener) {
		deviceSceneListener = listener;
		// Item 0x04 plus one placeholder byte, matching the single scene byte in the four-byte get
		// reply.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 5, new int[] { 0x04, 0 }));
	}

	/**
	 * 请求设备时间
	 * 
	 * @param listener
	 */
	public void getDeviceTime(OnBluetoothDeviceSoundBoxDeviceTimeChangedListener listener) {
		deviceTimeListener = listener;
		// Payload values are passed as separate arguments: item 0x03, then eight zeros, one for
		// each data byte the eleven-byte reply holds (four for start time, four repeats).
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 5, 0x03, 0, 0, 0, 0, 0, 0, 0, 0));
	}

	/**
	 * 获取喜爱列表
	 * 
	 * @param listener
	 */
	public void getFavoriteList(OnBluetoothDeviceSoundBoxFavoriteListListener listener) {
		favoriteListListener = listener;
		// The buffer is replaced before the frame goes out, so the first reply packet always lands
		// in the new list.
		favoriteSongLists = new ArrayList<List<Integer>>();
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 5, new int[] { 0x02, 0x00 }));
	}

	/**
	 * 获取当前年龄
	 * 
	 * @param listener
	 */
	public void getFolderCurrentAge(OnBluetoothDeviceSoundBoxFolderCurrentAgeChangedListener listener) {
		folderCurrentAgeListener = listener;
		// Empty payload; the reply carries the age in byte 2.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 10, new int[0]));
	}

	/**
	 * 请求主队编号
	 */
	public void getHomeTeamNumber() {
		// The reply goes to homeTeamListener, which is registered through its setter rather than
		// passed here.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 11, new int[0]));
	}

	/**
	 * 请求灯效状态
	 */
	public void getLampEffectStatus() {
		// Item 0x01 plus three zeros, one for each data byte (flag, type, brightness) of the
		// six-byte lamp reply.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 2, new int[] { 0x01, 0, 0, 0 }));
	}

	/**
	 * 请求灯效音量
	 */
	public void getLampVolume() {
		// Item 0x02 plus one placeholder for the single volume byte of the four-byte reply.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 2, new int[] { 0x02, 0 }));
	}

	/**
	 * 请求麦克风设置状态
	 * 
	 * @param type
	 *            请求类型 {@link BluetoothDeviceSoundBoxManager.MicrophoneStatus}
	 *            <br>
	 *            VOLUME = 0x01 <br>
	 *            REVERBERATION = 0x02 <br>
	 *            FIRST = 0x03<br>
	 */
	public void getMicrophoneStatus(int type) {
		// type fills the item byte, so one method queries volume, reverberation, first priority or
		// plug-in state. The reply's byte 3 holds the value.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 6, new int[] { type, 0x00 }));
	}

	/**
	 * 获取录音文件数量
	 */
	public void getRecordFileNumber(OnBluetoothDeviceSoundBoxRecordFileNumberListener listener) {
		recordFileNumberListener = listener;
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 7, new int[] { 0x01, 0 }));
	}

	/**
	 * 请求睡眠模式的状态
	 * 
	 * @param listener
	 */
	public void getSleepModeStatus(OnBluetoothDeviceSoundBoxSleepModeStatusChangedListener listener) {
		sleepModeListener = listener;
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 4, new int[] { 0x01, 0 }));
	}

	/**
	 * 请求USB声卡功能的状态
	 * 
	 * @param listener
	 */
	public void getUsbSoundCardStatus(OnBluetoothDeviceSoundBoxUsbSoundCardStatusChangedListener listener) {
		usbSoundCardListener = listener;
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 2, 3, new int[] { 0x01, 0 }));
	}

	/**
	 * 是否开启了喜爱列表模式
	 * 
	 * @return
	 */
	public boolean isFavoriteListModeOn() {
		// Static, so it is false until a favourite-list mode reply (sub-type 0x05, item 0x01)
		// arrives in either group.
		return favoriteListModeOn;
	}

	/** 麦克风是否被插入 */
	public boolean isMicrophonePlugin() {
		// False until a plug-in reply is handled while globalUiListener is set.
		return microphonePlugIn;
	}

	/**
	 * USB声卡是否插入
	 * 
	 * @return <br>
	 *         true: 插入 <br>
	 *         false: 拔出
	 */
	public boolean isUsbSoundCardPlugIn() {
		return usbSoundCardPlugIn;
	}

	/**
	 * 接收设备发送回来的数据
	 * 
	 * @param commandBytes
	 */
	public void setCommand(byte[] commandBytes) {
		// Dispatch is synchronous, so every listener callback runs on the thread that calls this
		// method.
		this.dispatchCommand(commandBytes);
	}

	/**
	 * 设置自定义模式的状态
	 * 
	 * @param customMode
	 *            {@link BluetoothDeviceSoundBoxManager.CustomMode} <br>
	 *            USB_SOUND_CARD = 0x02 <br>
	 *            SLEEP = 0x03 <br>
	 * @param on
	 *            当前未使用，总是发送开启
	 */
	public void setCustomMode(int customMode, boolean on) {
		// For an unrecognised mode nothing is sent.
		switch (customMode) {
		case CustomMode.USB_SOUND_CARD:
			BluetoothDeviceCommandManager.sendCommand(
					BluetoothDeviceCommandManager.buildFrameInts(5, 3, 3, new int[] { 0x01, 0x01 }));
			break;

		case CustomMode.SLEEP:
			BluetoothDeviceCommandManager.sendCommand(
					BluetoothDeviceCommandManager.buildFrameInts(5, 3, 4, new int[] { 0x01, 0x01 }));
			break;

		default:
			return;
		}
	}

	/**
	 * 设置设备场景
	 * 
	 * @param deviceScene
	 *            {@link BluetoothDeviceSoundBoxManager.DeviceScene}
	 */
	public void setDeviceScene(int deviceScene) {
		// Item 0x04 then the scene number. No listener is stored here, so the reply goes to
		// whatever deviceSceneListener getDeviceSceneStatus last set.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 5, new int[] { 0x04, deviceScene }));
	}

	/**
	 * 设置喜爱列表中的单首歌曲
	 * 
	 * @param songIndex
	 *            歌曲编号
	 * @param setOrCancel
	 *            设置喜爱和取消喜爱
	 */
	public void setFavoriteListSong(int songIndex, boolean setOrCancel,
			OnBluetoothDeviceSoundBoxFavoriteSongListSingleSongControlStatusChangedListener listener) {
		favoriteSongListSingleSongControlListener = listener;
		// intToBytes splits the index into four bytes, sent in array order after item 0x02 and the
		// 0x01/0x02 set-or-cancel byte. The reply's bytes 5 to 8 are read back with bytesToInt in
		// the same order.
		byte[] songIndexToBytes = BluetoothByteUtils.intToBytes(songIndex);
		BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(5, 3, 5, 0x02,
				(setOrCancel ? 0x01 : 0x02),
				songIndexToBytes[0],
				songIndexToBytes[1], songIndexToBytes[2], songIndexToBytes[3]));
	}

	/**
	 * 开关提示音功能
	 * 
	 * @param hintSound
	 *            提示音类型
	 * @param on
	 *            TRUE: 开（发送0x02） <br>
	 *            FALSE: 关（发送0x01） <br>
	 */
	public void setHintSound(int hintSound, boolean on) {
		// Sub-type 12 has no branch in dispatchCommand, so any reply to it reaches a default case
		// and returns without a callback.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 12, new int[] { hintSound, (!on ? 0x01 : 0x02) }));
	}

	/**
	 * 设置主队编号
	 */
	public void setHomeTeamNumber(int homeTeamNumber) {
		// The number is sent as the only payload value, and the reply under sub-type 0x0b reads it
		// back from byte 2.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 11, new int[] { homeTeamNumber }));
	}

	/**
	 * 设置设备灯效亮度
	 * 
	 * @param lampEffectBrightness
	 *            灯效亮度
	 *            {@link BluetoothDeviceSoundBoxManager.LampEffectBrightness}<br>
	 *            MAX = 0x04 <br>
	 *            LEVEL_THREE = 0x03 <br>
	 *            LEVEL_TWO = 0x02 <br>
	 *            MIN = 0x01 <br>
	 */
	public void setLampEffectBrightness(int lampEffectBrightness) {
		// All lamp setters use sub-type 2 and differ only in the item byte: 0x01 on/off, 0x02
		// type, 0x03 brightness, 0x04 volume.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 2, new int[] { 0x03, lampEffectBrightness }));
	}

	/**
	 * 调节灯效类型
	 * 
	 * @param lampEffectType
	 *            灯效类型 {@link BluetoothDeviceSoundBoxManager.LampEffectType}<br>
	 *            PARTY = 0x01 <br>
	 *            PULSATION = 0x02 <br>
	 *            STROLL = 0x03 <br>
	 *            RAINBOW = 0x04 <br>
	 *            METEOR = 0x05 <br>
	 */
	public void setLampEffectType(int lampEffectType) {
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 2, new int[] { 0x02, lampEffectType }));
	}

	/**
	 * 设置灯效音量
	 * 
	 * @param lampEffectVolume
	 *            灯效音量
	 */
	public void setLampVolume(int lampEffectVolume) {
		// Item 0x04 carries the volume; the value read back by getLampVolume uses item 0x02
		// instead.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 2, new int[] { 0x04, lampEffectVolume }));
	}

	/**
	 * 设置麦克风状态
	 * 
	 * @param type
	 *            控制类型 <br>
	 *            {@link BluetoothDeviceSoundBoxManager.MicrophoneStatus} <br>
	 *            VOLUME = 0x01 <br>
	 *            REVERBERATION = 0x02 <br>
	 *            FIRST = 0x03<br>
	 * @param step
	 *            配合VOLUME/REVERBERATION使用
	 */
	public void setMicrophoneStatus(int type, int step) {
		// type is the item byte and step the value byte. For FIRST, the reply reports 0x01 as true
		// and 0x02 as false.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 6, new int[] { type, step }));
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxAlbumStatusChangedListener(
			OnBluetoothDeviceSoundBoxAlbumStatusChangedListener listener) {
		// Replaces the static listener that receives 0x64-independent album replies in the set
		// group (sub-type 0x65); passing null silences them.
		albumStatusListener = listener;
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxFavoriteListModeChangedListener(
			OnBluetoothDeviceSoundBoxFavoriteListModeOnOffStatusChangedListener listener) {
		favoriteListModeListener = listener;
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxGlobalUIChangedListener(
			OnBluetoothDeviceSoundBoxGlobalUIChangedListener listener) {
		globalUiListener = listener;
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxHomeTeamChangedListener(
			OnBluetoothDeviceSoundBoxHomeTeamChangedListener listener) {
		homeTeamListener = listener;
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxLampEffectStatusChangedListener(
			OnBluetoothDeviceSoundBoxLampEffectStatusChangedListener listener) {
		lampEffectListener = listener;
	}

	/**
	 * Same registration pattern as the other setters, for the field that lampVolumeListener
	 * callers can also assign directly.
	 */
	public void setOnBluetoothDeviceSoundBoxLampVolumeChangedListener(
			OnBluetoothDeviceSoundBoxLampVolumeChangedListener listener) {
		lampVolumeListener = listener;
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxMicrophoneStatusListener(
			OnBluetoothDeviceSoundBoxMicrophoneStatusChangedListener listener) {
		microphoneStatusListener = listener;
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxRecordMotionStatusChangedListener(
			OnBluetoothDeviceSoundBoxRecordMotionStatusChangedListener listener) {
		recordMotionListener = listener;
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxRecordPlaybackStatusChangedListener(
			OnBluetoothDeviceSoundBoxRecordPlaybackStatusChangedListener listener) {
		recordPlaybackStatusListener = listener;
	}

	/**
	 * 注册回调接口
	 * 
	 * @param listener
	 */
	public void setOnBluetoothDeviceSoundBoxWakeUpListener(OnBluetoothDeviceSoundBoxWakeUpListener listener) {
		wakeUpListener = listener;
	}

	/**
	 * 开始录播
	 */
	public void startRecordPlayback() {
		// Item 0x01 with value 0x01; the outcome arrives on the 0x08/0x01 branch as a start
		// status.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 8, new int[] { 0x01, 0x01 }));
	}

	/**
	 * 停止录播
	 */
	public void stopRecordPlayback() {
		// Item 0x01 with value 0x02; the outcome arrives on the 0x08/0x01 branch as a stop status.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 8, new int[] { 0x01, 0x02 }));
	}

	/**
	 * 关闭灯效功能
	 */
	public void turnOffLampEffect() {
		// Off is 0x02 and on is 0x01, the same flag convention the lamp reply uses in byte 3.
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 2, new int[] { 0x01, 0x02 }));
	}

	/**
	 * 打开灯效功能
	 */
	public void turnOnLampEffect() {
		BluetoothDeviceCommandManager.sendCommand(
				BluetoothDeviceCommandManager.buildFrameInts(5, 3, 2, new int[] { 0x01, 0x01 }));
	}

	/*-******************************* END 对外接口 **********************************-*/

	/*-******************************* BEGIN 回调接口 **********************************-*/

	/**
	 * 专注切换回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxAlbumStatusChangedListener {
		/**
		 * Receives AlbumStatus.PREVIOUS or AlbumStatus.NEXT.
		 */
		void onBluetoothDeviceSoundBoxAlbumStatusChanged(int status);
	}

	/**
	 * 當前年齡回調接口
	 */
	public static interface OnBluetoothDeviceSoundBoxFolderCurrentAgeChangedListener {
		void onBluetoothDeviceFolderCurrentAgeChanged(int age);
	}

	/**
	 * 主队编号回调接口
	 */
	public static interface OnBluetoothDeviceSoundBoxHomeTeamChangedListener {
		void onBluetoothDeviceSoundBoxHomeTeamChanged(int homeTeamNumber);
	}

	/**
	 * 喜爱列表回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxFavoriteListListener {
		/**
		 * Receives all buffered song values in packet arrival order, or an empty array for a 0x02
		 * reply.
		 */
		void onBluetoothDeviceSoundBoxFavoriteList(int[] songFavoriteList);
	}

	/**
	 * 喜爱列表模式开关回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxFavoriteListModeOnOffStatusChangedListener {
		void onBluetoothDeviceSoundBoxFavoriteListModeOnOffStatusChanged(boolean on);
	}

	/**
	 * 喜爱列表中播放单独歌的状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxFavoriteSongListSingleSongControlStatusChangedListener {
		/**
		 * on comes from byte 3 and play from byte 4 of the nine-byte reply.
		 */
		void onBluetoothDeviceSoundBoxFavoriteSongListSingleSongControlStatusChanged(int songIndex, boolean on,
				boolean play);
	}

	/**
	 * 设备场景状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxDeviceSceneStatusChangedListener {
		/**
		 * scene is the raw byte from set replies, but a DeviceScene constant with on always true
		 * from get replies.
		 */
		void onBluetoothDeviceSoundBoxDeviceSceneStatusChanged(boolean on, int scene);
	}

	/**
	 * 灯效状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxLampEffectStatusChangedListener {
		void onBluetoothDeviceSoundBoxLampEffectStatusChanged(boolean on, int type, int brightness);
	}

	public interface OnBluetoothDeviceSoundBoxLampVolumeChangedListener {
		void onBluetoothDeviceSoundBoxLampVolumeStatus(int volume);
	}

	/**
	 * 麦克风状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxMicrophoneStatusChangedListener {
		void onBluetoothDeviceSoundBoxMicrophoneVolumeChanged(int value);

		void onBluetoothDeviceSoundBoxMicrophoneReverberationChanged(int value);

		void onBluetoothDeviceSoundBoxMicrophoneFirstChanged(boolean first);
	}

	/**
	 * 全局UI回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxGlobalUIChangedListener {
		void onBluetoothDeviceSoundBoxBatteryDisplaySupport(boolean support);

		void onBluetoothDeviceSoundBoxMicrophonePluginChanged(boolean plugin);
	}

	/**
	 * 唤醒词回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxWakeUpListener {
		/**
		 * Called with no data, and only for a three-byte 0x64 frame whose byte 2 is 0x01.
		 */
		void OnBluetoothDeviceSoundBoxWakeUp();
	}

	/**
	 * USB声卡状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxUsbSoundCardStatusChangedListener {
		void OnBluetoothDeviceSoundBoxUsbSoundCardStatusChanged(boolean on);
	}

	/**
	 * 睡眠模式状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxSleepModeStatusChangedListener {
		void OnBluetoothDeviceSoundBoxSleepModeStatusChanged(boolean on);
	}

	/**
	 * 设备时间回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxDeviceTimeChangedListener {
		/**
		 * on reflects the flag byte in set replies and is always true in get replies; the four
		 * repeat values are signed bytes.
		 */
		void onBluetoothDeviceSoundBoxDeviceTimeChanged(boolean on, int startTime, int repeat1, int repeat2,
				int repeat3, int repeat4);
	}

	/**
	 * 录播文件播放状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxRecordPlaybackStatusChangedListener {
		void onBluetoothDeviceSoundBoxRecordPlaybackStartStatusChanged(int status);

		void onBluetoothDeviceSoundBoxRecordPlaybackStopStatusChanged(int status);
	}

	/**
	 * 录播文件播放控制的状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxRecordPlaybackControlStatusChangedListener {
		void onBluetoothDeviceSoundBoxRecordPlaybackControlStatusChanged(int status);
	}

	/**
	 * 录播文件删除状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxRecordPlaybackFileDeleteStatusChangedListener {
		void onBluetoothDeviceSoundBoxRecordPlaybackFileDeleteStatusChanged(boolean success);
	}

	/**
	 * 录播动作状态回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxRecordMotionStatusChangedListener {
		/**
		 * status is the RecordMotion action code and feedback the matching RecordStatus result
		 * code.
		 */
		void onBluetoothDeviceSoundBoxRecordMotionStatusChanged(int status, int feedback);
	}

	/**
	 * 录播文件数量回调接口
	 */
	public interface OnBluetoothDeviceSoundBoxRecordFileNumberListener {
		/**
		 * fileNum is a single signed byte widened to int.
		 */
		void onBluetoothDeviceSoundBoxRecordFileNumber(int fileNum);
	}

	/*-******************************* END 回调接口 **********************************-*/

	/**
	 * 自定义模式
	 */
	public static final class CustomMode {
		/** USB_SOUND_CARD */
		public static final int USB_SOUND_CARD = 0x02;
		/** 睡眠定时 */
		public static final int SLEEP = 0x03;
	}

	/**
	 * 麦克风功能
	 * 
	 * @ClassName: MicrophoneStatus
	 */
	public static final class MicrophoneStatus {
		/** 麦克风的音量大小 */
		public static final int VOLUME = 0x01;
		/** 麦克风的混响大小 */
		public static final int REVERBERATION = 0x02;
		/** 麦克风第一优先 */
		public static final int FIRST = 0x03;
		/** 麦克风插入 */
		public static final int PLUG_IN =0x04;
	}

	/**
	 * 录播动作
	 */
	public static final class RecordMotion {
		/**
		 * Compared with byte 3 of the record-motion reply; only START has a follow-up action in
		 * dispatchCommand.
		 */
		public static final int START = 0x01;
		public static final int PAUSE = 0x02;
		public static final int STOP = 0x03;
		public static final int CONTINUE = 0x04;
	}

	/**
	 * 录播动作状态
	 */
	public static final class RecordStatus {
		/**
		 * Each nested class lists the result codes for one RecordMotion action, so the same number
		 * changes meaning with the action: 0x02 is NO_UHOST_OR_TFCARD for Start but FAILURE for
		 * Pause.
		 */
		public static final class Start {
			/**
			 * Together with RecordMotion.START, this is the only result that triggers
			 * BluetoothDeviceManager.dealWithRecordMode.
			 */
			public static final int SUCCESS = 0x01;
			public static final int NO_UHOST_OR_TFCARD = 0x02;
			public static final int UHOST_OR_TFCARD_MEMORY_FULL = 0x03;
		}
		public static final class Pause {
			public static final int SUCCESS =  0x01;
			public static final int FAILURE =  0x02;
		}
		public static final class Stop {
			public static final int SUCCESS = 		0x01;
			public static final int UHOST_OR_TFCARD_OUT = 	0x02;
			public static final int UHOST_OR_TFCARD_MEMORY_FULL = 	0x03;
		}

		public static final class CONTINUE {
			public static final int SUCCESS = 		0x01;
			public static final int FAILURE = 		0x02;
		}
	}

	/**
	 * 录播文件播放状态
	 */
	public static final class RecordPlaybackStatus {
		public static final int PLAY = 		0x01;
		public static final int PAUSE = 	0x02;
		public static final int STOP =		0x03;
	}

	/**
	 * 录播开始播放状态
	 */
	public static final class RecordPlaybackStart {
		public static final int SUCCESS = 	0x01;
		public static final int NO_RECORD_FILE = 	0x02;
	}

	/**
	 * 录播停止播放状态
	 */
	public static final class RecordPlaybackStop {
		public static final int SUCCESS = 	0x01;
		public static final int FAILURE = 	0x02;
	}

	/**
	 * 录播播放控制
	 */
	public static final class RecordPlaybackControl {
		/**
		 * Values meant for the controlNum argument of controlPlayback, which sends them as the
		 * second payload byte after item 0x02.
		 */
		public static final int PLAY = 		0x01;
		public static final int PAUSE = 	0x02;
		public static final int STOP = 		0x03;
		public static final int PREVIOUS = 	0x04;
		public static final int NEXT = 		0x05;
	}

	/**
	 * 灯效效果
	 */
	public static class LampEffectType {
		/** 炫彩模式 */
		public static final int PARTY = 		0x01;
		/** 脉动模式 */
		public static final int PULSATION = 	0x02;
		/** 音乐游走 */
		public static final int STROLL = 		0x03;
		/** 彩虹模式 */
		public static final int RAINBOW = 		0x04;
		/** 流星模式 */
		public static final int METEOR = 		0x05;
	}

	/**
	 * 灯效亮度
	 */
	public static class LampEffectBrightness {
		public static final int MIN = 		0x01;
		/**
		 * Shares 0x01 with MIN, so either name sends the same brightness byte.
		 */
		public static final int LEVEL_ONE = 		0x01;
		public static final int LEVEL_TWO = 		0x02;
		public static final int LEVEL_THREE = 	0x03;
		public static final int LEVEL_FOUR = 		0x04;
		/**
		 * Shares 0x04 with LEVEL_FOUR; the two names are interchangeable.
		 */
		public static final int MAX = 		0x04;
	}

	/**
	 * 切换专注模式
	 */
	public static class AlbumStatus {
		/** 前一首 */
		public static final int PREVIOUS = 0x01;
		/** 下一首 */
		public static final int NEXT = 0x02;
	}

	/**
	 * 设备场景
	 * 
	 * @ClassName: DeviceScene
	 */
	public static class DeviceScene {
		/** 场景1 */
		public static final int SCENE_ONE = 	0x01;
		/** 场景2 */
		public static final int SCENE_TWO = 	0x02;
	}

}
