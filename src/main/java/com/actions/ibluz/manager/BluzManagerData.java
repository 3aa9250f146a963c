package com.actions.ibluz.manager;

import java.util.List;

/**
 * Listener interfaces and entry classes of the Bluz managers.
 */
public class BluzManagerData {

    /**
     * One alarm as the device keeps it.
     */
    public static class AlarmEntry {
        public int index;
        public boolean state;
        public int hour;
        public int minute;
        /**
         * Seven repeat flags, all false in a new entry.
         */
        public boolean[] repeat = new boolean[7];
        public int ringType;
        public int ringId;
        public String title;
    }

    public static class FolderEntry {
        public int value;
        public int modeCommand;
        public String name;
    }

    public static class MusicEntry {
        public int index;
        public String mimeType;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String genre;
        public boolean lyric;
    }

    /**
     * The same fields as MusicEntry, without the lyric flag.
     */
    public static class PListEntry {
        public int index;
        public String mimeType;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String genre;
    }

    public static class RadioEntry {
        public int channel;
        public String name;
    }

    public static class RingEntry {
        public int source;
        public int id;
        public String name;
    }

    public static class RemoteMusicFolder {
        public int musicBeginIndex;
        public int musicEndIndex;
        public String name;
    }

    public static class RemoteMusicFoldersStatus {
        public int showWay;
        public int totalFolderNum;
        public int contentChangeId;
        public String macAddress;
        public int scanStatus;
    }

    /**
     * The user's answer to a dialog raised through OnMessageListener.onDialog.
     */
    public interface CallbackListener {
        void onNegative();

        void onPositive();

        void onReceive(int key);
    }

    /**
     * Passed to the IBluzManager getters of the per-mode managers.
     */
    public interface OnManagerReadyListener {
        void onReady();
    }

    /**
     * Changes reported by the device that hold across every mode.
     */
    public interface OnGlobalUIChangedListener {
        void onEQChanged(int mode);

        void onModeChanged(int mode);

        void onVolumeChanged(int volume, boolean mute);

        void onBatteryChanged(int level, boolean charging);
    }

    public interface OnDAEChangedListener {
        void onDAEModeChanged(int mode);

        void onDAEOptionChanged(byte option);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean plugged);

        void onUhostChanged(boolean plugged);

        void onLineinChanged(boolean plugged);

        void onUSBSoundChanged(boolean plugged);

        void onAntennaChanged(boolean plugged);
    }

    public interface OnMessageListener {
        void onDialog(int id, int message, CallbackListener listener);

        void onToast(int message);

        void onCancel();
    }

    /**
     * The same four fields that IBluzManager.sendCustomCommand sends.
     */
    public interface OnCustomCommandListener {
        void onReady(int command, int arg1, int arg2, byte[] data);
    }

    public interface OnCustomDataListener {
        void onReady(byte[] data);
    }

    public interface OnRadioUIChangedListener {
        void onBandChanged(int band);

        void onChannelChanged(int channel);

        void onStateChanged(int state);
    }

    /**
     * Receives the channels a radio scan found.
     */
    public interface OnScanCompletionListener {
        void onCompletion(List<RadioEntry> channels);
    }

    public interface OnMusicUIChangedListener {
        void onLoopChanged(int loopMode);

        void onStateChanged(int state);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnLyricEntryReadyListener {
        void onReady(byte[] lyric);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public interface OnRemoteMusicFoldersReadyListener {
        void onReady(List<RemoteMusicFolder> folders);
    }

    /**
     * onFail gets an error code in place of a status.
     */
    public interface OnRemoteMusicFoldersStatusListener {
        void onSuccess(RemoteMusicFoldersStatus status);

        void onFail(int error);
    }

    public interface OnRecordUIChangedListener {
        void onStateChanged(int state);

        /**
         * Recording time split into hours, minutes and seconds.
         */
        void onRecordTimeChanged(int hours, int minutes, int seconds);
    }

    public interface OnAlarmUIChangedListener {
        void onStateChanged(int state);
    }

    /**
     * The same three values that IAlarmManager.setSnoozeMessage takes.
     */
    public interface OnSnoozeMessageReadyListener {
        void onReady(int repeatTimes, int repeatSpace, int snoozeDuration);
    }

    public interface OnAuxUIChangedListener {
        void onStateChanged(int state);
    }

    public interface OnUSoundUIChangedListener {
        void onStateChanged(int state);
    }
}
