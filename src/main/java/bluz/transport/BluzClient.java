/*
 * Drives a remote device over an IBluzIO link. Each public request is encoded as a command code
 * with up to two integer parameters and an optional byte payload, then handed to a
 * BluzTransceiver. Answers come back through onReceive. Requests that expect an answer first store
 * a listener in a field and then send the query. The matching answer code later parses the payload
 * into BluzPacket records and calls that listener. Answers 16642, 16643 and 16690 are handled at
 * once on the calling thread; all others pass through a Handler. A newer request replaces the
 * pending listener of the same kind.
 */
package bluz.transport;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actions.ibluz.factory.IBluzIO;

import java.util.ArrayList;

public class BluzClient implements BluzLink.ReceiveListener {
    private static final String LOG_TAG = "BluzClient";

    /**
     * Pending listeners, one per kind of answer; a null field means that answer is ignored. Most
     * are cleared after their first delivery, so each request is answered once.
     */
    private BluzPacket.IntRecordListener radioChannelCallback = null;
    private BluzPacket.AlarmListener alarmListCallback = null;
    private BluzPacket.SegmentListener ringListCallback = null;
    private BluzPacket.SnoozeMessageListener snoozeMessageCallback = null;
    private BluzPacket.RecordListener folderListCallback = null;
    private BluzPacket.StatusListener statusCallback = null;
    private BluzPacket.MusicEntryListener musicEntryCallback = null;
    private BluzPacket.IndexedDataListener lyricCallback = null;
    private BluzPacket.EntryListener pListCallback = null;
    private BluzPacket.FolderStatusListener remoteFolderStatusCallback = null;
    private BluzPacket.FolderListener remoteFoldersCallback = null;
    private BluzPacket.FrameListener customInfoCallback = null;
    private BluzPacket.FrameListener featureCallback = null;
    private BluzPacket.ByteArrayListener customDataCallback = null;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that ran the BluzClient constructor; release sets it to null.
     */
    private Handler handler = null;
    private BluzTransceiver transceiver = null;

    /**
     * Feature value from the last 16642 answer, recorded only while a feature listener is set.
     * Playlist entry sizes are chosen from it, so it stays -1 until getSupportFeature has been
     * answered.
     */
    private int lastFeatureValue = -1;

    /**
     * The transceiver is started and this object attached as its listener before initHandler runs.
     * A main-thread frame arriving in that gap finds handler null and is logged and dropped in
     * onReceive. The constructing thread needs a Looper for the Handler to be created.
     */
    public BluzClient(IBluzIO linker) {
        Log.v(LOG_TAG, "BluzClient create  ibluz version: 1.3.4");
        transceiver = new BluzTransceiver(linker);
        transceiver.start();
        transceiver.setListener(this);
        initHandler();
    }

    /**
     * These overloads fill each unused integer slot with Integer.MIN_VALUE and an absent payload
     * with null before calling sendRaw.
     */
    private void sendCommand(int cmd, int param) {
        sendRaw(cmd, param, Integer.MIN_VALUE, null);
    }


    private void sendCommand(int cmd, int param, int param2) {
        sendRaw(cmd, param, param2, null);
    }

    private void sendCommand(int cmd, int param, byte[] data) {
        sendRaw(cmd, param, Integer.MIN_VALUE, data);
    }

    private void sendCommand(int cmd, byte[] data) {
        sendRaw(cmd, Integer.MIN_VALUE, Integer.MIN_VALUE, data);
    }

    /**
     * Every encoded command in this class ends here; sendCustomData is the only exception, because
     * it writes a prebuilt packet directly.
     */
    private void sendRaw(int cmd, int param, int param2, byte[] data) {
        transceiver.send(cmd, param, param2, data);
    }

    /**
     * Handles the codes that isMainThreadCommand excludes, on the thread that called onReceive
     * rather than the handler's thread. The feature and folder listeners therefore run there.
     */
    private void dispatchNonMainCommand(int cmd, int param, int param2, byte[] data) {
        switch (cmd) {
            case 16642: // Ans_SUPPORT_FEATURE
                Log.i(LOG_TAG, "Ans_SUPPORT_FEATURE :" + param);
                if (featureCallback != null) {
                    // Recorded only when a listener is set; the 16658 playlist parser reads it
                    // later to size entries.
                    lastFeatureValue = param;
                    featureCallback.onFrame(cmd, param, param2, data);
                }
                break;
            // Both folder answers share one listener, so whichever of getMusicFolderList or
            // getRingFolderList ran last receives the records. The listener is cleared after one
            // delivery.
            case 16643:
            case 16690:
                Log.i(LOG_TAG, "ANS_MUSIC_FOLDER :" + param);
                if (folderListCallback != null) {
                    ArrayList<BluzPacket.Chunk> list = new ArrayList<BluzPacket.Chunk>();
                    // param is the announced record count; recordCount caps it by what the payload
                    // holds, so a short payload yields fewer Chunk records instead of reading past
                    // its end.
                    final int count = recordCount(param, data, BluzPacket.Chunk.size());
                    for (int i = 0; i < count; ++i) {
                        list.add(new BluzPacket.Chunk(data, BluzPacket.Chunk.size() * i));
                    }
                    folderListCallback.onRecords(list);
                    folderListCallback = null;
                }
                break;
            default:
                Log.w(LOG_TAG, "invalid command in non main thread:" + cmd);
                break;
        }
    }

    /**
     * Sends a bare code with both parameter slots set to Integer.MIN_VALUE and no payload.
     */
    private void sendSimpleCommand(int cmd) {
        sendRaw(cmd, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
    }

    // Number of whole records of the given size that the payload actually holds, at most count
    private static int recordCount(int count, byte[] data, int size) {
        // Example: count 5, a 100-byte payload and size 24 give min(5, 100 / 24) = min(5, 4) = 4.
        // A non-positive count or size, or a null payload, gives 0.
        if (count <= 0 || data == null || size <= 0) {
            return 0;
        }
        return Math.min(count, data.length / size);
    }


    // Folder and feature answers are handled directly on the receiving thread
    private boolean isMainThreadCommand(int cmd) {
        if (cmd == 16643 || cmd == 16690 || cmd == 16642) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each posted message carries the answer code in what, the two parameters in arg1 and arg2,
     * and the payload in obj; the switch picks a parser for each code.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final byte[] data = (byte[]) msg.obj;
                // Status answers are left out of this verbose log line.
                if (msg.what != 16640)
                    Log.v(LOG_TAG, "msg what:" + msg.what);
                switch (msg.what) {
                    case 16672:
                        if (null != radioChannelCallback) {
                            ArrayList<BluzPacket.IntValue> list = new ArrayList<BluzPacket.IntValue>();
                            final int len = data.length;
                            // limit drops a trailing partial record: with a record size of 4 and
                            // 10 bytes, limit is 8 and two IntValue records are read.
                            final int limit = len - len % BluzPacket.IntValue.size();
                            for (int i = 0; i < limit; i += BluzPacket.IntValue.size()) {
                                list.add(new BluzPacket.IntValue(data, i));
                            }
                            radioChannelCallback.onIntRecords(list);
                            radioChannelCallback = null;
                        }
                        break;
                    case 16689:
                        if (null != ringListCallback) {
                            ArrayList<BluzPacket.Segment> list = new ArrayList<BluzPacket.Segment>();
                            // arg1 carries the segment count, capped by recordCount to the whole
                            // segments present.
                            final int count = recordCount(msg.arg1, data, BluzPacket.Segment.size());
                            for (int i = 0; i < count; ++i) {
                                list.add(new BluzPacket.Segment(data, BluzPacket.Segment.size() * i));
                            }
                            ringListCallback.onSegments(list);
                            ringListCallback = null;
                        }
                        break;
                    case 16657:
                        if (null != lyricCallback) {
                            // The lyric payload is passed on unparsed, together with arg1.
                            lyricCallback.onIndexedData(msg.arg1, data);
                            lyricCallback = null;
                        }
                        break;
                    case 16658:
                        if (null != pListCallback) {
                            ArrayList<BluzPacket.Entry> list = new ArrayList<BluzPacket.Entry>();
                            // The entry size comes from lastFeatureValue, so the same bytes split
                            // differently after different feature answers. This listener is not
                            // cleared, so every later 16658 answer also reaches it.
                            final int count = recordCount(msg.arg1, data, BluzPacket.Entry.sizeFor(lastFeatureValue));
                            for (int i = 0; i < count; ++i) {
                                list.add(new BluzPacket.Entry(data, BluzPacket.Entry.sizeFor(lastFeatureValue) * i, lastFeatureValue));
                            }
                            pListCallback.onEntries(list);
                        }
                        break;
                    case 16659:
                        if (null != remoteFolderStatusCallback) {
                            // Built from arg1 and the whole payload; the listener stays registered
                            // for later answers.
                            BluzPacket.FolderStatus s = new BluzPacket.FolderStatus(msg.arg1, data);
                            remoteFolderStatusCallback.onFolderStatus(s);
                        }
                        break;
                    case 16660:
                        if (null != remoteFoldersCallback) {
                            ArrayList<BluzPacket.FolderInfo> list = new ArrayList<BluzPacket.FolderInfo>();
                            // Unlike the other list answers, the folder count is taken from arg2.
                            final int count = recordCount(msg.arg2, data, BluzPacket.FolderInfo.size());
                            for (int i = 0; i < count; ++i) {
                                list.add(new BluzPacket.FolderInfo(data, BluzPacket.FolderInfo.size() * i));
                            }
                            remoteFoldersCallback.onFolders(list);
                        }
                        break;
                    case 16640:
                        if (null != statusCallback) {
                            // The payload starts with a GlobalStatus block; offset marks where the
                            // optional mode-specific block begins.
                            final BluzPacket.GlobalStatus status = new BluzPacket.GlobalStatus(data, 0);
                            int offset = BluzPacket.GlobalStatus.size();
                            BluzPacket.MusicStatus musicStatus = null;
                            BluzPacket.Header header = null;
                            BluzPacket.Tag tag = null;
                            BluzPacket.RecordStatus recordStatus = null;
                            BluzPacket.USoundStatus uSoundStatus = null;
                            // the payload after the status block depends on the status type
                            if (data.length > BluzPacket.GlobalStatus.size()) {
                                // Modes 13 and 21 carry a RecordStatus, 3 a Tag, 4 a Header, 5 a
                                // USoundStatus, and any other mode a MusicStatus. Exactly one of
                                // the five ends up non-null, or all stay null when the payload
                                // ends at the GlobalStatus block.
                                switch (status.mode) {
                                    case 13:
                                    case 21:
                                        recordStatus = new BluzPacket.RecordStatus(data, offset);
                                        break;
                                    case 3:
                                        tag = new BluzPacket.Tag(data, offset);
                                        break;
                                    case 4:
                                        header = new BluzPacket.Header(data, offset);
                                        break;
                                    case 5:
                                        uSoundStatus = new BluzPacket.USoundStatus(data, offset);
                                        break;
                                    default:
                                        musicStatus = new BluzPacket.MusicStatus(data, offset);
                                        break;
                                }
                            }
                            // The status listener is not cleared, so each status frame that
                            // arrives reaches it.
                            statusCallback.onStatus(status, musicStatus, header, tag, recordStatus, uSoundStatus);
                        }
                        break;
                    case 16656:
                        if (musicEntryCallback != null) {
                            BluzPacket.MusicEntryRecord record = new BluzPacket.MusicEntryRecord(data, 0);
                            musicEntryCallback.onMusicEntry(record);
                            musicEntryCallback = null;
                        }
                        break;
                    case 16688:
                        if (null != alarmListCallback) {
                            ArrayList<BluzPacket.AlarmRecord> list = new ArrayList<BluzPacket.AlarmRecord>();
                            // Reads records only while a whole AlarmRecord still fits, so trailing
                            // bytes shorter than one record are ignored.
                            for (int i = 0; i + BluzPacket.AlarmRecord.size() <= data.length; i += BluzPacket.AlarmRecord.size()) {
                                list.add(new BluzPacket.AlarmRecord(data, i));
                            }
                            alarmListCallback.onAlarms(list);
                            alarmListCallback = null;
                        }
                        break;
                    case 16691:
                        if (null != snoozeMessageCallback) {
                            snoozeMessageCallback.onSnoozeMessage(new BluzPacket.SnoozeMessage(data, 0));
                            snoozeMessageCallback = null;
                        }
                        break;
                    // Any code without its own case goes to both custom listeners when they are
                    // set. The frame listener gets the separate fields; the byte listener gets
                    // them re-encoded into one packet by BluzCodec.PacketBuilder.
                    default:
                        if (null != customInfoCallback) {
                            Log.i(LOG_TAG, "OnCustomInfoListener");
                            customInfoCallback.onFrame(msg.what, msg.arg1, msg.arg2, (byte[]) msg.obj);
                        }
                        if (null != customDataCallback) {
                            Log.v(LOG_TAG, "handle custom data" + msg.what);
                            customDataCallback.onBytes(BluzCodec.PacketBuilder.buildPacket(msg.what, msg.arg1, msg.arg2, (byte[]) msg.obj));
                        }
                        break;
                }
            }
        };
    }

    public void queryVersion() {
        sendSimpleCommand(17170);
    }

    /**
     * Listed actions map to fixed key codes. Any other act falls back to 20480 plus its low byte:
     * act 6 gives 20486, and act 300 gives 20480 + 44 = 20524.
     */
    public void sendDialogKey(int act) {

        int val = 0;
        switch (act) {
            case 0:
                val = 20490;
                break;
            case 1:
                val = 20495;
                break;
            case 2:
                val = 20496;
                break;
            case 3:
                val = 20492;
                break;
            case 4:
                val = 20493;
                break;
            case 5:
                val = 20501;
                break;
            case 13:
                val = 20499;
                break;
            case 21:
                val = 20500;
                break;
            case 8:
                val = 20494;
                break;
            case 9:
                val = 20498;
                break;
            case 10:
                val = 20497;
                break;
            default:
                val = 20480 + (act & 0xFF);
        }
        sendSimpleCommand(val);
    }


    /**
     * Passes the caller's code, parameters and buffer through unchanged.
     */
    public void sendCustomCommand(int cmd, int param1, int param2, byte[] buffer) {
        sendRaw(cmd, param1, param2, buffer);
    }

    /**
     * The listener is stored before the query is sent, so the answer cannot arrive while no
     * listener is set; start and count fill the two parameter slots.
     */
    public void getPList(int start, int count, BluzPacket.EntryListener listener) {
        pListCallback = listener;
        sendCommand(20754, start, count);
    }

    /**
     * parentId and treeSize fill the two parameter slots; the 16660 answer delivers the folders.
     */
    public void getRemoteMusicFolders(int parentId, int treeSize, BluzPacket.FolderListener listener) {
        remoteFoldersCallback = listener;
        sendCommand(20756, parentId, treeSize);
    }

    public void setAlarm(int offset, boolean play, BluzPacket.AlarmRecord dataPacket) {
        // offset and the play flag (1 or 0) fill the parameter slots; a null record sends no
        // payload.
        sendRaw(21296, offset, (play ? 1 : 0), dataPacket == null ? null : dataPacket.getBytes());
    }

    public void setSnoozeMessage(BluzPacket.SnoozeMessage snoozeMessage) {
        sendRaw(21298, 0, 0, snoozeMessage.getBytes());
    }

    /**
     * Shares code 21248 with setDAE, setEQParam, setEQMode and setVolume; the first parameter
     * selects the setting: 0 time, 1 volume, 2 EQ mode, 3 EQ parameters, 4 DAE.
     */
    public void setSystemTime(BluzPacket.SystemTime systemTime) {
        sendCommand(21248, 0, systemTime.getBytes());
    }

    public void setDAE(BluzPacket.DaeCommand command) {
        sendRaw(21248, 4, 0, command.getBuffer());
    }


    public void setEQParam(BluzPacket.EqParams params) {
        sendCommand(21248, 3, params.getBuffer());
    }

    public void getAlarmList(BluzPacket.AlarmListener listener) {
        alarmListCallback = listener;
        sendSimpleCommand(20784);
    }


    /**
     * Receives only frames whose code has no dedicated case in the handler.
     */
    public void setCustomDataListener(BluzPacket.ByteArrayListener listener) {
        customDataCallback = listener;
    }


    /**
     * The answer is handled off the handler thread in dispatchNonMainCommand, and its value
     * decides how later playlist entries are sized.
     */
    public void getSupportFeature(BluzPacket.FrameListener listener) {
        featureCallback = listener;
        android.util.Log.i(LOG_TAG, "send QUE_SUPPORT_FEATURE");
        sendSimpleCommand(20738);
    }

    public void getMusicFolderList(BluzPacket.RecordListener listener) {
        folderListCallback = listener;
        sendSimpleCommand(20739);

    }

    public void getLyric(BluzPacket.IndexedDataListener listener) {
        lyricCallback = listener;
        sendSimpleCommand(20753);
    }

    public void getMusicEntry(BluzPacket.MusicEntryListener listener) {
        musicEntryCallback = listener;
        sendSimpleCommand(20752);
    }

    public void getRadioChannelList(BluzPacket.IntRecordListener listener) {
        radioChannelCallback = listener;
        sendSimpleCommand(20768);
    }

    public void getRemoteMusicFoldersStatus(BluzPacket.FolderStatusListener listener) {
        remoteFolderStatusCallback = listener;
        sendSimpleCommand(20755);
    }


    public void getRingList(BluzPacket.SegmentListener listener) {
        ringListCallback = listener;
        sendSimpleCommand(20785);
    }

    public void getSnoozeMessage(BluzPacket.SnoozeMessageListener listener) {
        snoozeMessageCallback = listener;
        sendSimpleCommand(20787);
    }

    /**
     * The status listener stays registered after the first answer, unlike most listeners here.
     */
    public void getStatus(BluzPacket.StatusListener listener) {
        statusCallback = listener;
        sendSimpleCommand(20736);
    }


    /**
     * Only forwards the record flag to the transceiver's segment mode; no command is sent.
     */
    public void setTransferMode(boolean enableRecord) {
        transceiver.setSegmentMode(enableRecord);
    }

    /**
     * Writes the packet as given, skipping the command encoding that sendRaw goes through.
     */
    public void sendCustomData(byte[] packet) {
        transceiver.write(packet);
    }

    public void snooze() {
        sendSimpleCommand(17196);
    }

    public void setVolume(int volume) {
        sendCommand(21248, 1, volume);
    }

    @Override
    public void onReceive(int cmd, int param1, int param2, byte[] data) {
        if (isMainThreadCommand(cmd)) {
            if (handler != null) {
                Message msg = handler.obtainMessage(cmd, param1, param2, data);
                handler.sendMessage(msg);
            } else {
                Log.w(LOG_TAG, "Handler not ready yet");
            }
        } else { //use non main thread
            Log.i(LOG_TAG, "notify dealNonMainThread");
            dispatchNonMainCommand(cmd, param1, param2, data);
        }
    }

    public void setCustomCommandListener(BluzPacket.FrameListener listener) {
        customInfoCallback = listener;
    }

    public void getRingFolderList(BluzPacket.RecordListener listener) {
        folderListCallback = listener;
        // Shares folderListCallback with getMusicFolderList and passes -1 as the single parameter.
        sendCommand(20786, -1);
    }

    public void setPList(byte[] buffer) {
        sendCommand(21266, buffer);
    }

    public void auxMute() {
        sendSimpleCommand(17197);
    }

    public void setLoopMode(int mode) {
        // Code 21250 with parameter 0 sets the loop mode; answerDialog uses the same code with
        // parameter 1.
        sendCommand(21250, 0, mode);
    }

    public void play() {
        sendSimpleCommand(17187);
    }

    public void answerDialog(int mode) {
        sendCommand(21250, 1, mode);
    }

    public void pause() {
        sendSimpleCommand(17188);
    }

    public void setEQMode(int mode) {
        sendCommand(21248, 2, mode);
    }

    public void next() {
        sendSimpleCommand(17191);
    }

    public void removeAlarm(int level) {
        sendCommand(21297, level);
    }

    public void previous() {
        // Sent as code 21249 with parameter 0 rather than as a bare command.
        sendCommand(21249, 0);
    }


    public void setRadioBand(int mode) {
        sendCommand(21281, mode);
    }

    /**
     * Sends the same code, 17163, as switchRadioMute and alarmOff.
     */
    public void stopRecord() {
        sendSimpleCommand(17163);
    }

    public void selectRadioChannel(int mode) {
        sendCommand(21280, mode);
    }

    /**
     * Sends the same code, 17164, as pauseRecord.
     */
    public void scan() {
        sendSimpleCommand(17164);
    }

    public void selectMusic(int position) {
        sendCommand(21265, position);
    }

    public void cancelScan() {
        sendSimpleCommand(17165);
    }

    public void setMode(int mode) {
        // Code 21264 with 0 in the first slot and the mode in the second.
        sendCommand(21264, 0, mode);
    }

    public void switchMute() {
        sendSimpleCommand(17166);
    }

    public void switchRadioMute() {
        sendSimpleCommand(17163);
    }

    public void pauseRecord() {
        sendSimpleCommand(17164);
    }

    public void startRecord() {
        sendSimpleCommand(17176);
    }

    public void alarmOff() {
        sendSimpleCommand(17163);
    }

    /**
     * Clears the transceiver's listener and the handler. Pending listener fields keep their
     * values, and any later onReceive call drops frames that would have gone to the handler.
     */
    public void release() {
        transceiver.setListener(null);
        handler = null;
    }
}
