/*
 * Keeps a local copy of a connected audio device's state and exposes it through one global manager
 * plus sub-managers for radio, music, record, alarm, aux and USB sound. The constructor wraps the
 * device IO in a BluzClient and asks for a feature bitmask; if bit 4 is set it also requests the
 * music folder list. A background thread waits on latches for those replies, then starts polling
 * and posts the ready callback. Each poll fetches one combined status and passes its parts to
 * update methods, which compare them with cached fields and call listeners only on change; the
 * reply then schedules the next poll. A watchdog restarts a silent poll and disconnects after too
 * many misses, and a mode change releases the music manager and drops the alarm and radio
 * managers.
 */
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import bluz.transport.BluzPacket;
import bluz.transport.BluzPacket.AlarmRecord;
import bluz.transport.BluzPacket.Chunk;
import bluz.transport.BluzPacket.GlobalStatus;
import bluz.transport.BluzPacket.Header;
import bluz.transport.BluzPacket.SystemTime;
import bluz.transport.BluzPacket.USoundStatus;
import bluz.transport.BluzPacket.EqParams;
import bluz.transport.BluzPacket.DaeCommand;
import bluz.transport.BluzPacket.MusicStatus;
import bluz.transport.BluzPacket.RecordStatus;
import bluz.transport.BluzPacket.Tag;
import bluz.transport.BluzPacket.SnoozeMessage;
import bluz.transport.BluzClient;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.CallbackListener;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.MusicEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnAuxUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomDataListener;
import com.actions.ibluz.manager.BluzManagerData.OnDAEChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnHotplugChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnLyricEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMessageListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRecordUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersStatusListener;
import com.actions.ibluz.manager.BluzManagerData.OnScanCompletionListener;
import com.actions.ibluz.manager.BluzManagerData.OnSnoozeMessageReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnUSoundUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.BluzManagerData.RadioEntry;
import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFolder;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

public class BluzManager implements IBluzManager, IGlobalManager {

    private static final String TAG = "BluzManager";

    /**
     * Delay in ms between a status reply and the next poll request. It is static, so
     * setStateSyncInterval changes it for every instance from the next reschedule on.
     */
    private static int stateSyncInterval = 400; //ms
    /**
     * Indexed by the device's mime type code through mimeTypeOf; codes outside 0..6 fall back to
     * index 0, and codes 0, 5 and 6 all give MP3.
     */
    private static String[] mimeTypes = { "MP3", "WMA", "WAV", "FLAC", "APE", "MP3", "MP3" };
    /**
     * Indexed by the device's charset code through charsetOf. "ANSI" is not a Java charset name,
     * so decodeString swaps it for a charset chosen from the default locale before decoding.
     */
    private static String[] charsets = {"ANSI", "UTF-16LE", "UTF-16BE", "UTF-8"};

    /**
     * Created once in initialize, which the constructor calls, so it is set before any public
     * method can run; every command and query in this class goes through it.
     */
    private BluzClient protocol;
    /**
     * Last mode reported by the device. setOnGlobalUIChangedListener sets it to -1 so the next
     * status differs and fires onModeChanged.
     */
    private int mode;
    private int volume;
    /**
     * Non-zero means muted; listeners receive it as a boolean.
     */
    private int muted;
    private int batteryLevel;
    private int batteryCharging;
    private int cardState;
    private int uhostState;
    private int usbSoundState;
    /**
     * Set when the card or USB host state becomes 1. While isSourceMode holds, it makes
     * updateGlobalState treat the next status as a mode change even if the mode number has not
     * changed, and that check then clears it.
     */
    private boolean modePending;
    private int lineinState;
    private int antennaState;
    // RadioManager part
    private int band;
    /**
     * Current radio channel, taken from the status header's length field; setBand and the radio
     * listener setter reset it to 0.
     */
    private int channel;
    /**
     * 1, 2 or 3 as derived in updateRadioState; -1 forces a callback on the next status.
     */
    private int radioState;
    /**
     * Scan progress: 1 when a scan listener is set, 2 while the header reports scanning, 3 once
     * scanning stops after 2, at which point the channel list is reloaded.
     */
    private int scanState;
    // MusicManager part
    private int duration;
    private int currentPosition;
    private int songCount;
    /**
     * -1 after setOnMusicUIChangedListener, so the first status fires onLoopChanged.
     */
    private int loopMode;
    /**
     * Shared by the global and music listener setters, both of which reset it to -1; changes are
     * reported through the global listener's onEQChanged.
     */
    private int eqMode;
    private int daeMode;
    private byte daeOption;
    /**
     * 1 when the status reports state 2, otherwise 2; -1 forces the first callback.
     */
    private int musicState;
    /**
     * Index of the current song. A status index of 0 is ignored, and getMusicManager resets this
     * to 0 so the first non-zero index after loading triggers a song entry load.
     */
    private int songIndex;
    // RecordManager part
    private int recordHours;
    /**
     * The three record time fields are compared as a group; setting them all to -1 makes the first
     * status fire onRecordTimeChanged.
     */
    private int recordMinutes;
    private int recordSeconds;
    private int recordState;
    // AlarmManager part
    private int alarmState;
    // AuxManager part
    private int auxState;
    // UsbSoundManager part
    private int usbSoundPlaying;

    /**
     * Runs awaitReady so the constructor does not block on device replies; release interrupts it.
     */
    private Thread initThread;
    /**
     * The radio and alarm managers are reused by their getters while non-null; releaseManagers
     * sets them to null on a mode change so the next getter builds new ones.
     */
    private RadioManagerImpl radioManager;
    private MusicManagerImpl musicManager;
    private RecordManagerImpl recordManager;
    private AlarmManagerImpl alarmManager;
    private AuxManagerImpl auxManager;
    private USoundManagerImpl usoundManager;
    /**
     * Copy-on-write set, so the custom-data callback can iterate it while listeners are added or
     * removed on other threads.
     */
    protected final Set<OnCustomDataListener> onCustomDataListeners = new CopyOnWriteArraySet<>();

    /**
     * Each listener field stays null until set, and every notification checks for null first.
     */
    private OnGlobalUIChangedListener globalUIListener = null;
    private OnDAEChangedListener daeListener = null;
    /**
     * One-shot: notifyManagerReady clears it after calling onReady, and each getXManager call
     * replaces it with the caller's listener.
     */
    private OnManagerReadyListener managerReadyListener = null;
    private OnHotplugChangedListener hotplugListener = null;
    private OnMessageListener messageListener = null;
    private OnCustomCommandListener customCommandListener = null;

    /**
     * Filled by requestFolderList and returned by getMusicFolderList as the same list object, so
     * callers see later refills in place.
     */
    private ArrayList<FolderEntry> musicFolders = new ArrayList<FolderEntry>();

    /**
     * Created only when feature bit 4 is set, and counted down when the folder list reply arrives.
     */
    private CountDownLatch folderLatch = null;

    //ready latch
    private CountDownLatch readyLatch = null;
    /**
     * False from requestState until the status reply. While false, pollRunnable does nothing and
     * pollTimeoutRunnable counts a miss.
     */
    private boolean pollResponded = true;
    /**
     * Number of consecutive timeouts without a reply; every status reply sets it back to 0.
     */
    private int pollRetryCount = 0;
    /**
     * Polling sends requests only while this is true.
     */
    private boolean foreground = true;
    private boolean contentChanged = false;
    /**
     * Used until the first global status overwrites it.
     */
    private int maxVolume = 31;

    /**
     * Band changes from the status are ignored until a channel list has loaded, and again after
     * setBand until the new list arrives.
     */
    private boolean radioListReady = false;

    /**
     * Feature bitmask in use until the device replies; registerReadyCallback replaces it, and
     * isFeatureSupport(n) tests bit n.
     */
    private long mSupportFeature = 66755L;


    // listeners
    private OnRadioUIChangedListener radioUIListener = null;
    private boolean lyricAvailable = false;
    private OnMusicUIChangedListener musicUIListener = null;
    private OnRecordUIChangedListener recordUIListener = null;
    private OnAlarmUIChangedListener alarmUIListener = null;
    private OnAuxUIChangedListener auxUIListener = null;
    private OnUSoundUIChangedListener usoundUIListener = null;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so poll requests,
     * timeouts and ready callbacks all run on that thread. Message 258 triggers
     * notifyManagerReady.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                // Sent by the manager getters; they remove any pending 258 first, so repeated
                // calls collapse into one notification.
                case 258:
                    Log.i(TAG, "MESSAGE_MANAGER_READY");
                    notifyManagerReady();
                    return;
                default:
                    return;
            }
        }
    };

    //Default 5 seconds poll timeout and 5 times
    private int pollTimeoutMs = 5000;
    private int pollMaxTimes = 5;
    /**
     * pollRunnable posts this before each request. If no reply arrived within pollTimeoutMs, it
     * either restarts polling or disconnects. With the defaults, timeouts with counts 0 to 4 each
     * restart polling, and the sixth timeout in a row (count 5, not below 5) disconnects the
     * device.
     */
    private Runnable pollTimeoutRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            if (!pollResponded) {
                if (pollRetryCount < pollMaxTimes) {
                    Log.w(TAG, "poll no reponse time out: " + pollTimeoutMs + " ms, current times: " + (pollRetryCount + 1) + " , max times: " + pollMaxTimes);
                    // Marks the poll as answered so the rescheduled pollRunnable sends a fresh
                    // request instead of returning early.
                    resetPollState();
                } else {
                    Log.w(TAG, "poll quit");
                    device.disconnect(null);
                }
                // Incremented on both branches; only a status reply sets it back to 0.
                pollRetryCount++;
            }
        }
    };

    /**
     * Radio view over the shared state: commands go straight to protocol, and the channel list is
     * cached from the device. The constructor starts the first load, and its reply signals
     * readiness, which is why getRadioManager posts readiness itself only once isReady is true.
     */
    private class RadioManagerImpl implements IRadioManager {

        private ArrayList<RadioEntry> channels = new ArrayList<RadioEntry>();
        private OnScanCompletionListener scanListener = null;
        private boolean firstLoad = true;

        public RadioManagerImpl() {
            loadChannels();
        }

        public boolean isReady() {
            return !firstLoad;
        }

        @Override
        public void cancelScan() {
            protocol.cancelScan();
        }

        @Override
        public int getCurrentChannel() {
            return channel;
        }

        @Override
        public List<RadioEntry> getList() {
            return channels;
        }

        @Override
        public void scan() {
            protocol.scan();
        }

        @Override
        public void select(int channel) {
            protocol.selectRadioChannel(channel);
        }

        /**
         * Clears the cached channel and blocks band updates until the new list arrives, then
         * reloads the list. That reload does not signal ready again because firstLoad is already
         * false.
         */
        @Override
        public void setBand(int band) {
            protocol.setRadioBand(band);
            channel = 0;
            radioListReady = false;
            loadChannels();
        }

        @Override
        public void setOnRadioUIChangedListener(OnRadioUIChangedListener listener) {
            // Resetting these makes the next status fire onBandChanged and onStateChanged, and
            // onChannelChanged whenever the reported channel is non-zero.
            channel = 0;
            radioState = -1;
            band = -1;
            radioUIListener = listener;
        }

        @Override
        public void setOnScanCompletionListener(
                OnScanCompletionListener listener) {
            // State 1 marks a pending scan; updateRadioState later moves scanState to 2 and then
            // 3.
            scanState = 1;
            scanListener = listener;
        }

        @Override
        public void switchMute() {
            protocol.switchRadioMute();
        }

        /**
         * Each reply refills the same channels list that getList returns. A scan listener, once
         * set, is never cleared, so it receives the list on every reload, including those from
         * setBand, and not only after scans.
         */
        public void loadChannels() {
            protocol.getRadioChannelList(new BluzPacket.IntRecordListener() {

                @Override
                public void onIntRecords(List<BluzPacket.IntValue> recs) {
                    channels.clear();

                    for (BluzPacket.IntValue rec : recs) {
                        RadioEntry entry = new RadioEntry();
                        entry.channel = rec.value;
                        channels.add(entry);
                    }

                    radioListReady = true;
                    if (firstLoad) {
                        Log.i(TAG, "updateChannelList onReady");
                        notifyManagerReady();
                        firstLoad = false;
                    }

                    if (scanListener != null) {
                        scanListener.onCompletion(channels);
                    }
                }

            });
        }

    }

    /**
     * Music view: playback commands pass straight through, while play-list and remote-folder pages
     * are fetched one request at a time. Requests queue in SparseArrays keyed by startIndex |
     * start << 16; only the head is in flight, each reply goes to its listener and then the next
     * queued key is requested, and a 5 s timeout re-sends the head. The two queues exclude each
     * other, because queuing in one clears the other.
     */
    private class MusicManagerImpl implements IMusicManager
    {

        /**
         * Last decoded song entry, rebuilt on every song change.
         */
        private MusicEntry currentMusic = null;
        private OnLyricEntryReadyListener lyricListener = null;
        private OnMusicEntryChangedListener musicEntryListener = null;
        private SparseArray<OnPListEntryReadyListener> pListListeners = new SparseArray<>();
        private SparseArray<OnRemoteMusicFoldersReadyListener> remoteFolderListeners = new SparseArray<>();
        /**
         * Limits notifyManagerReady to one call per manager instance, coming from either the first
         * song entry or markReady when there are no songs.
         */
        private boolean readyPending = true;
        /**
         * Set by markReady once the status reports the music list as ready; updateMusicState loads
         * song entries only after that.
         */
        private boolean loaded = false;
        /**
         * Key of the play-list request in flight; replies carrying another key are ignored.
         */
        private int pListKey;
        private int remoteFolderKey;
        private boolean pListResponded = true;
        private boolean remoteFoldersResponded = true;
        /**
         * Once true, no new request is sent and the timeout runnables stop re-sending; a working
         * manager has to come from getMusicManager.
         */
        private boolean released = false;
        // re-requests the play list if the device did not answer in time
        private Runnable pListTimeoutRunnable = new Runnable() {
            @Override
            public synchronized void run() {
                // pListResponded is cleared when a request is sent and set again only by a
                // matching non-null reply.
                if (!pListResponded) {
                    Log.w(TAG, "plist no reponse:" + pListKey);
                    requestPList(pListKey);
                }
            }
        };
        // re-requests the remote folders if the device did not answer in time
        private Runnable remoteFolderTimeoutRunnable = new Runnable() {
            @Override
            public synchronized void run() {
                if (!remoteFoldersResponded) {
                    Log.w(TAG, "remote music folder no reponse:" + remoteFolderKey);
                    requestRemoteFolders(remoteFolderKey);
                }
            }
        };

        /**
         * Each text field carries its own charset code, so each field is decoded separately.
         */
        private MusicEntry toMusicEntry(BluzPacket.MusicEntryRecord record) {
            MusicEntry entry = new MusicEntry();
            entry.mimeType = mimeTypeOf(record.mimeType);
            entry.name = decodeString(record.name, charsetOf(record.nameCharset));
            entry.title = decodeString(record.title, charsetOf(record.titleCharset));
            entry.artist = decodeString(record.artist, charsetOf(record.artistCharset));
            entry.album = decodeString(record.album, charsetOf(record.albumCharset));
            entry.genre = decodeString(record.genre, charsetOf(record.genreCharset));
            return entry;
        }

        /**
         * Null parts are left unset instead of being decoded; index comes from the entry's offset
         * field.
         */
        private PListEntry toPListEntry(BluzPacket.Entry rawEntry) {
            PListEntry entry = new PListEntry();
            entry.index = rawEntry.offset;
            entry.mimeType = mimeTypeOf(rawEntry.kind);
            if (rawEntry.part1 != null) {
                entry.name = decodeString(rawEntry.part1, charsetOf(rawEntry.flags1));
            }
            if (rawEntry.part2 != null) {
                entry.title = decodeString(rawEntry.part2, charsetOf(rawEntry.flags2));
            }
            if (rawEntry.part3 != null) {
                entry.artist = decodeString(rawEntry.part3, charsetOf(rawEntry.flags3));
            }
            if (rawEntry.part4 != null) {
                entry.album = decodeString(rawEntry.part4, charsetOf(rawEntry.flags4));
            }
            if (rawEntry.part5 != null) {
                entry.genre = decodeString(rawEntry.part5, charsetOf(rawEntry.flags5));
            }
            return entry;
        }
        private RemoteMusicFolder toRemoteMusicFolder(BluzPacket.FolderInfo folder) {
            RemoteMusicFolder remoteFolder = new RemoteMusicFolder();
            remoteFolder.musicBeginIndex = folder.beginIndex;
            remoteFolder.musicEndIndex = folder.endIndex;
            remoteFolder.name = decodeString(folder.folderNameBuffer, charsetOf(folder.encType));
            return remoteFolder;
        }

        private BluzManagerData.RemoteMusicFoldersStatus toFoldersStatus(BluzPacket.FolderStatus status) {
            BluzManagerData.RemoteMusicFoldersStatus foldersStatus = new BluzManagerData.RemoteMusicFoldersStatus();
            foldersStatus.showWay = status.maj;
            // & 0xff keeps only the low 8 bits, so a value such as -1 becomes 255.
            foldersStatus.totalFolderNum = status.min & 0xff;
            foldersStatus.contentChangeId = status.offset;
            foldersStatus.macAddress = status.name;
            foldersStatus.scanStatus = status.count;
            return foldersStatus;
        }

        /**
         * Sends one page request and arms a 5 s retry. Both timeout runnables are removed first
         * because only one request of either kind is outstanding at a time. The key packs two
         * 16-bit halves: the low half is sent as the first argument and the high half as the
         * second, so key 0x0003000A sends 10 and 3.
         */
        private synchronized void requestPList(final int key) {
            Log.d(TAG,  "getPlistFromClient() called with: key = [" + key + "] isRelease "+released);

            if (released) {
                return;
            }

            pListResponded = false;
            pListKey = key;
            handler.removeCallbacks(remoteFolderTimeoutRunnable);
            handler.removeCallbacks(pListTimeoutRunnable);
            handler.postDelayed(pListTimeoutRunnable, 5000);
            protocol.getPList(key&0xFFFF, (key>>16)&0xFFFF, new BluzPacket.EntryListener() {

                @Override
                public void onEntries(List<BluzPacket.Entry> entries) {
                    // Null replies are ignored, so the timeout re-sends. A reply whose key no
                    // longer matches pListKey belongs to a request that has since been replaced.
                    if (entries != null && key == pListKey) {
                        pListResponded = true;
                        // Replies are matched to the listener queued for this key; after
                        // delivering, the next queued page is requested.
                        if (pListListeners.indexOfKey(key) >= 0) {

                            OnPListEntryReadyListener listener = pListListeners.get(key);
                            if (listener != null) {
                                List<PListEntry> plistEntries = new ArrayList<PListEntry>();
                                for (BluzPacket.Entry entry : entries) {
                                    plistEntries.add(toPListEntry(entry));
                                }
                                listener.onReady(plistEntries);
                            }


                            // Removed even when the stored listener was null, so the queue always
                            // moves on.
                            pListListeners.remove(key);

                            retryPList();
                        }
                    }
                }

            });

        }

        /**
         * Same scheme as requestPList, except the reply is not matched against remoteFolderKey; it
         * is delivered to whichever listener is at the head of the queue.
         */
        private synchronized void requestRemoteFolders(int key) {
            Log.d(TAG,  "getRemoteMusicFoldersFromClient() called with: key = [" + key + "] isRelease "+released);

            if (released) {
                return;
            }

            remoteFoldersResponded = false;
            remoteFolderKey = key;
            handler.removeCallbacks(pListTimeoutRunnable);
            handler.removeCallbacks(remoteFolderTimeoutRunnable);
            handler.postDelayed(remoteFolderTimeoutRunnable, 5000);

            protocol.getRemoteMusicFolders(key&0xFFFF, (key>>16)&0xFFFF, new BluzPacket.FolderListener() {

                @Override
                public void onFolders(List<BluzPacket.FolderInfo> entries) {
                    if (entries != null) {
                        remoteFoldersResponded = true;

                        if (remoteFolderListeners.size()!=0) {

                            OnRemoteMusicFoldersReadyListener listener = remoteFolderListeners.valueAt(0);
                            if (listener != null) {
                                List<RemoteMusicFolder> folders = new ArrayList<RemoteMusicFolder>();
                                for (BluzPacket.FolderInfo entry : entries) {
                                    folders.add(toRemoteMusicFolder(entry));
                                }
                                listener.onReady(folders);
                            }



                            // Drops the head entry so retryRemoteFolders sends the next queued
                            // key.
                            remoteFolderListeners.remove(remoteFolderListeners.keyAt(0));

                            retryRemoteFolders();
                        }

                    }
                }

            });

        }

        /**
         * SparseArray keeps its keys sorted, so keyAt(0) is the lowest pending key and pages are
         * requested in ascending key order, not in the order they were queued.
         */
        private void retryPList() {
            if (pListListeners.size() > 0) {
                int key = pListListeners.keyAt(0);
                requestPList(key);
            }
        }

        private void retryRemoteFolders() {
            if (remoteFolderListeners.size() > 0) {
                int key = remoteFolderListeners.keyAt(0);
                requestRemoteFolders(key);
            }
        }

        /**
         * Signals readiness once; later calls do nothing.
         */
        private void notifyReady() {
            if (readyPending) {
                Log.v(TAG, "music notifyReady, songNum:"+ songCount);
                readyPending = false;
                notifyManagerReady();
            }
        }

        /**
         * Cancels both pending retries and drops all queued listeners; from here on requestPList
         * and requestRemoteFolders return at once.
         */
        public synchronized void release() {
            Log.w(TAG, "release: release music manager");
            released = true;
            handler.removeCallbacks(pListTimeoutRunnable);
            handler.removeCallbacks(remoteFolderTimeoutRunnable);
            pListListeners.clear();
            remoteFolderListeners.clear();
        }

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Called on every status whose musicListReady is non-zero, and readyPending keeps the
         * notification to one. With songCount 0, readiness is signalled here; otherwise it comes
         * from loadCurrentSong once a song entry arrives.
         */
        public void markReady() {
            loaded = true;
            if (songCount == 0) {
                notifyReady();
            }
        }

        /**
         * The lyric flag and index are read from the shared fields at reply time, and readiness is
         * signalled after the entry listener runs.
         */
        public void loadCurrentSong() {
            protocol.getMusicEntry(new BluzPacket.MusicEntryListener() {

                @Override
                public void onMusicEntry(BluzPacket.MusicEntryRecord record) {
                    currentMusic = toMusicEntry(record);
                    currentMusic.lyric = lyricAvailable;
                    currentMusic.index = songIndex;
                    if (musicEntryListener != null) {
                        musicEntryListener.onChanged(currentMusic);
                    }
                    notifyReady();
                }

            });
        }

        /**
         * Delivers only if the reply's index still equals songIndex, so a lyric for a song already
         * skipped is dropped; the listener is cleared after one delivery.
         */
        public void loadLyric() {
            protocol.getLyric(new BluzPacket.IndexedDataListener() {

                @Override
                public void onIndexedData(int index, byte[] data) {
                    if (lyricListener != null && index == songIndex) {
                        lyricListener.onReady(data);
                        lyricListener = null;
                    }
                }

            });
        }

        @Override
        public int getCurrentPosition() {
            return currentPosition;
        }

        @Override
        public int getDuration() {
            return duration;
        }

        @Override
        public void getLyric(OnLyricEntryReadyListener listener) {
            lyricListener = listener;
            loadLyric();
        }

        /**
         * Packs startIndex into the low 16 bits and start into the high bits, so (5, 2) gives
         * 0x00020005; startIndex must fit in 16 bits or it overlaps start. Only a call that finds
         * the queue empty sends a request, and later calls wait for retryPList. Queuing a key that
         * is already queued keeps only the later listener.
         */
        @Override
        public void getPList(int startIndex, int start, OnPListEntryReadyListener listener) {
            boolean isFirst = pListListeners.size() == 0;

            // Starting or extending a play-list queue abandons any remote-folder requests still
            // queued.
            remoteFolderListeners.clear();

            int key = startIndex | (start << 16);
            pListListeners.append(key, listener);

            if (isFirst) {
                requestPList(key);
            }
        }

        @Override
        public int getPListSize() {
            return songCount;
        }

        @Override
        public void getRemoteMusicFolders(int startIndex, int start, OnRemoteMusicFoldersReadyListener listener) {
            // Uses the same key packing and queueing as getPList, against the remote-folder queue.
            boolean isFirst = remoteFolderListeners.size() == 0;


            pListListeners.clear();

            int key = startIndex | (start << 16);
            remoteFolderListeners.append(key, listener);

            if (isFirst) {
                requestRemoteFolders(key);
            }

        }


        /**
         * Races the device reply against a 2 s task: a reply cancels the task, and otherwise the
         * task reports onFail(-1). A reply arriving after the failure still calls onSuccess.
         */
        @Override
        public void getRemoteMusicFoldersStatus(final OnRemoteMusicFoldersStatusListener listener) {

            RemoteFoldersStatusTask task = new RemoteFoldersStatusTask(listener);
            protocol.getRemoteMusicFoldersStatus(new BluzPacket.FolderStatusListener() {
                @Override
                public void onFolderStatus(BluzPacket.FolderStatus folderStatus) {
                    listener.onSuccess(toFoldersStatus(folderStatus));
                    handler.removeCallbacks(task);
                }
            });

            handler.postDelayed(task, 2000);
        }

        /**
         * Timeout side of getRemoteMusicFoldersStatus; it only reports failure and does not
         * re-send.
         */
        private class RemoteFoldersStatusTask implements Runnable {

            private final OnRemoteMusicFoldersStatusListener listener;

            public RemoteFoldersStatusTask(OnRemoteMusicFoldersStatusListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(-1);
                }
            }
        }

        @Override
        public void next() {
            protocol.next();
        }

        @Override
        public void pause() {
            protocol.pause();
        }

        @Override
        public void play() {
            protocol.play();
        }

        @Override
        public void previous() {
            protocol.previous();
        }

        @Override
        public void select(int index) {
            protocol.selectMusic(index);
        }

        @Override
        public void setLoopMode(int mode) {
            protocol.setLoopMode(mode);
        }

        @Override
        public void setOnMusicEntryChangedListener(
                OnMusicEntryChangedListener listener) {
            musicEntryListener = listener;
        }

        @Override
        public void setOnMusicUIChangedListener(OnMusicUIChangedListener listener) {
            eqMode = -1;
            loopMode = -1;
            musicState = -1;
            musicUIListener = listener;
        }

        /**
         * Writes each index as two bytes, low byte first, so 0x0102 becomes 0x02 followed by 0x01.
         */
        @Override
        public void setPList(short[] indexes) {
            byte[] data = new byte[indexes.length * 2];
            int i = 0;
            for (short idx : indexes) {
                data[i++] = (byte)(idx & 0xFF);
                data[i++] = (byte)((idx >> 8) & 0xFF);
            }
            protocol.setPList(data);
        }

    }

    /**
     * Record commands plus listener registration; record state itself arrives through
     * updateRecordState.
     */
    private class RecordManagerImpl implements IRecordManager {

        @Override
        public void recPause() {
            protocol.pauseRecord();
        }

        @Override
        public void recStart() {
            protocol.startRecord();
        }

        @Override
        public void recStop() {
            protocol.stopRecord();
        }

        @Override
        public void setOnRecordUIChangedListener(
                OnRecordUIChangedListener listener) {
            // All four fields start at -1 so the first status fires both the time and state
            // callbacks.
            recordHours = -1;
            recordMinutes = -1;
            recordSeconds = -1;
            recordState = -1;
            recordUIListener = listener;
        }

    }

    /**
     * Alarm view that loads ring folders, rings and alarms at construction. Only the alarm reply
     * signals readiness. remove, removeAll and set change the local list at once without waiting
     * for the device.
     */
    private class AlarmManagerImpl implements IAlarmManager {

        private ArrayList<AlarmEntry> alarms = new ArrayList<AlarmEntry>();
        private ArrayList<RingEntry> rings = new ArrayList<RingEntry>();
        private ArrayList<FolderEntry> ringFolders = new ArrayList<FolderEntry>();
        private OnSnoozeMessageReadyListener snoozeListener = null;
        private boolean firstLoad = true;

        public AlarmManagerImpl() {
            loadRingFolders();
            loadRings();
            loadAlarms();
        }

        /**
         * Maps entry fields onto record fields as written here: state into hour, hour into
         * duration, minute into snooze, ringType into enabled and ringId into offset. fromProtocol
         * applies the inverse mapping, so the two must change together. Each true repeat[i] sets
         * bit i, so {true, false, true} gives recurrence 5, and the byte casts keep only the low 8
         * bits of each value.
         */
        private AlarmRecord toProtocol(AlarmEntry entry) {
            AlarmRecord rec = new AlarmRecord();
            rec.name = entry.title.getBytes();
            rec.level = (byte) entry.index;
            rec.hour = (byte) (entry.state ? 1 : 0);
            rec.duration = (byte) entry.hour;
            rec.snooze = (byte) entry.minute;
            rec.recurrence = 0;
            for (int i = 0; i < entry.repeat.length; i++) {
                if (entry.repeat[i]) {
                    rec.recurrence |= 1 << i;
                }
            }
            rec.enabled = (byte) entry.ringType;
            rec.offset = entry.ringId;
            return rec;
        }

        /**
         * Bit i of recurrence sets repeat[i] for as many days as the array holds; the name is read
         * back as UTF-8 up to its first zero byte.
         */
        private AlarmEntry fromProtocol(AlarmRecord rec) {
            AlarmEntry entry = new AlarmEntry();
            entry.title = decodeUtf8(rec.name);
            entry.index = rec.level;
            entry.state = rec.hour != 0;
            entry.hour = rec.duration;
            entry.minute = rec.snooze;
            for (int i = 0; i < entry.repeat.length; i++) {
                entry.repeat[i] = (rec.recurrence & (1 << i)) != 0;
            }
            entry.ringId = rec.offset;
            entry.ringType = rec.enabled;
            return entry;
        }

        /**
         * The segment type becomes the ring's source; the name is decoded with the segment's
         * charset code.
         */
        private RingEntry toRingEntry(BluzPacket.Segment seg) {
            RingEntry entry = new RingEntry();
            entry.source = seg.type;
            entry.name = decodeString(seg.payload, charsetOf(seg.flags));
            return entry;
        }

        /**
         * A null reply leaves the previous folders in place.
         */
        private void loadRingFolders() {
            protocol.getRingFolderList(new BluzPacket.RecordListener() {

                @Override
                public void onRecords(List<BluzPacket.Chunk> recs) {
                    if (recs != null) {
                        ringFolders.clear();

                        for (BluzPacket.Chunk rec : recs) {
                            ringFolders.add(toFolderEntry(rec));
                        }

                    }
                }

            });
        }


        /**
         * The list is cleared before the null check, so a null reply empties it and does not
         * signal readiness.
         */
        private void loadAlarms() {
            protocol.getAlarmList(new BluzPacket.AlarmListener() {

                @Override
                public void onAlarms(List<AlarmRecord> rawAlarms) {
                    alarms.clear();
                    if (rawAlarms == null) {
                        return;
                    }

                    for (AlarmRecord rawAlarm : rawAlarms) {
                        alarms.add(fromProtocol(rawAlarm));
                    }

                    if (firstLoad) {
                        notifyManagerReady();
                        firstLoad = false;
                    }
                }

            });
        }

        /**
         * Numbers rings per source, starting at 1, for sources 0 to 7; sources 0, 0, 1 get ids 1,
         * 2, 1. Rings with any other source keep their default id.
         */
        private void loadRings() {
            protocol.getRingList(new BluzPacket.SegmentListener() {

                @Override
                public void onSegments(List<BluzPacket.Segment> segs) {
                    rings.clear();
                    if (segs == null) {
                        return;
                    }

                    int[] ringIndexes = new int[8];

                    for (BluzPacket.Segment seg : segs) {
                        RingEntry entry = toRingEntry(seg);
                        if (entry.source >= 0 && entry.source < ringIndexes.length) {
                            ringIndexes[entry.source]++;
                            entry.id = ringIndexes[entry.source];
                        }
                        rings.add(entry);
                    }
                }

            });
        }

        /**
         * The listener is cleared after one delivery; replies with no listener are dropped.
         */
        private void loadSnoozeMessage() {
            protocol.getSnoozeMessage(new BluzPacket.SnoozeMessageListener() {

                @Override
                public void onSnoozeMessage(BluzPacket.SnoozeMessage snoozeMessage) {
                    if (snoozeListener != null) {
                        snoozeListener.onReady(snoozeMessage.repeatTimes, snoozeMessage.repeatSpace, snoozeMessage.snoozeDuration);
                        snoozeListener = null;
                    }
                }

            });
        }

        public boolean isReady() {
            return !firstLoad;
        }

        @Override
        public List<AlarmEntry> getList() {
            return alarms;
        }

        @Override
        public List<FolderEntry> getRingFolderList() {
            return ringFolders;
        }

        @Override
        public List<RingEntry> getRingList() {
            return rings;
        }

        @Override
        public void getSnoozeMessage(OnSnoozeMessageReadyListener listener) {
            snoozeListener = listener;
            loadSnoozeMessage();
        }

        @Override
        public void off() {
            protocol.alarmOff();
        }

        /**
         * Sends the alarm's index, then removes the matching entry from the cache by equals.
         */
        @Override
        public void remove(AlarmEntry alarm) {
            protocol.removeAlarm(alarm.index);
            alarms.remove(alarm);
        }

        @Override
        public void removeAll() {
            // Index -1 is sent for the remove-all request, and the cache is then cleared.
            protocol.removeAlarm(-1);
            alarms.clear();
        }

        /**
         * Adds to the cache only if no equal entry is present, so sending an entry that is already
         * cached keeps a single copy.
         */
        @Override
        public void set(AlarmEntry alarm) {
            protocol.setAlarm(alarm.index, alarm.state, toProtocol(alarm));
            if (!alarms.contains(alarm)) {
                alarms.add(alarm);
            }
        }

        @Override
        public void setOnAlarmUIChangedListener(
                OnAlarmUIChangedListener listener) {
            alarmUIListener = listener;
        }

        @Override
        public void setSnoozeMessage(int repeatTimes, int repeatSpace, int snoozeDuration) {
            protocol.setSnoozeMessage(new SnoozeMessage(repeatTimes, repeatSpace, snoozeDuration));
        }

        @Override
        public void snooze() {
            protocol.snooze();
        }

    }

    private class AuxManagerImpl implements IAuxManager {
        @Override
        public void mute() {
            protocol.auxMute();
        }

        @Override
        public void setOnAuxUIChangedListener(
                OnAuxUIChangedListener listener) {
            // -1 forces the first aux state callback.
            auxState = -1;
            auxUIListener = listener;

        }
    }

    /**
     * Sends the same play, pause, next and previous commands as the music manager; only its state
     * listener differs.
     */
    private class USoundManagerImpl implements IUSoundManager
    {

        @Override
        public void next() {
            protocol.next();
        }

        @Override
        public void pause() {
            protocol.pause();
        }

        @Override
        public void play() {
            protocol.play();
        }

        @Override
        public void previous() {
            protocol.previous();
        }

        @Override
        public void setOnUSoundUIChangedListener(
                OnUSoundUIChangedListener listener) {
            usbSoundPlaying = -1;
            usoundUIListener = listener;
        }

    }


    /**
     * Starts initialization at once; the ready listener fires on the handler after the feature
     * reply and, when feature bit 4 is set, after the folder list too.
     */
    public BluzManager(Context context, IBluzDevice device, OnManagerReadyListener onReadyListener) {
        Log.v(TAG, "BluzManager create  ibluz version: 1.3.4");
        this.device = device;
        managerReadyListener = onReadyListener;
        initialize();
    }

    /**
     * The chunk type becomes the folder value, and the name is decoded with the chunk's charset
     * code.
     */
    private FolderEntry toFolderEntry(Chunk rec) {
        FolderEntry entry = new FolderEntry();
        entry.value = rec.type;
        entry.name = decodeString(rec.payload, charsetOf(rec.flags));
        return entry;
    }

    /**
     * Codes outside the table, negatives included, fall back to ANSI.
     */
    private static String charsetOf(int index) {
        if (index >= 0 && index < charsets.length) {
            return charsets[index];
        }
        return charsets[0];
    }

    private static String mimeTypeOf(int index) {
        if (index >= 0 && index < mimeTypes.length) {
            return mimeTypes[index];
        }
        return mimeTypes[0];
    }

    private static String decodeUtf8(byte[] data) {
        return decodeString(data, "UTF-8");
    }

    /**
     * Decodes up to the first terminator: a zero byte pair for UTF-16, checked at even offsets,
     * and a single zero byte otherwise, so UTF-8 bytes 0x41 0x42 0x00 0x43 give "AB". ANSI is
     * resolved from the default locale, falling back to GBK. An unsupported charset makes it
     * return null, and a null array throws.
     */
    private static String decodeString(byte[] data, String charSet) {
        int i = 0;
        int len = data.length;
        if(charSet.equals("ANSI"))
        {
            String language = Locale.getDefault().toString().toLowerCase();
            Log.d(TAG, "language: "+language);
            if(language.contains("zh_cn")) {
                charSet = "GB18030";
            } else if(language.contains("zh_tw") || language.contains("zh_hk")) {
                charSet = "BIG5";
            } else if(language.contains("ja_jp")) {
                charSet = "Shift_JIS";
            } else if(language.contains("ko_kr")) {
                charSet = "EUC-KR";
            } else {
                charSet = "GBK";
            }
            Log.d(TAG, "charSet: "+charSet);
        }
        // UTF-16 is scanned two bytes at a time so a zero byte inside one character does not end
        // the string; an odd trailing byte is left out.
        if (charSet.startsWith("UTF-16")) {
            while (i + 1 < len) {
                if (data[i] == 0 && data[i+1] == 0) {
                    break;
                }
                i+=2;
            }
        } else {
            while (i < len && data[i] != 0) {
                i++;
            }
        }

        try {
            return new String(data, 0, i, charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removing before posting keeps at most one pending poll.
     */
    private void schedulePoll(int delay) {
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, delay);
    }

    /**
     * Header fields carry radio state here: flags is the band, length is the channel, and kind 1
     * means scanning (state 3); otherwise subkind 0 gives state 1 and any other value gives state
     * 2.
     */
    private void updateRadioState(Header header) {
        if (header == null) {
            return;
        }

        // Band changes are held back until radioListReady, so a band reported while the list is
        // reloading is applied on a later status.
        if (band != header.flags && radioListReady) {
            band = header.flags;
            if (radioUIListener != null) {
                radioUIListener.onBandChanged((byte)band);
            }
        }

        if (channel != header.length) {
            channel = header.length;
            if (radioUIListener != null) {
                radioUIListener.onChannelChanged(channel);
            }
        }

        int newRadioState;

        if (header.kind == 1) {
            newRadioState = 3;
        } else if (header.subkind == 0) {
            newRadioState = 1;
        } else {
            newRadioState = 2;
        }

        if (radioState != newRadioState) {
            radioState = newRadioState;

            if (radioUIListener != null) {
                radioUIListener.onStateChanged(radioState);
            }
        }

        // reload the channel list once a scan has finished
        if (header.kind == 1) {
            scanState = 2;
        } else if (header.kind == 0 && scanState == 2) {
            scanState = 3;
            if (radioManager != null) {
                radioManager.loadChannels();
            }
        }
    }

    /**
     * Saves the old values, stores the new ones and then compares, so each callback fires only
     * when something changed.
     */
    private void updateRecordState(RecordStatus recordStatus) {
        if (recordStatus == null) {
            return;
        }

        int hours = recordHours;
        int minutes = recordMinutes;
        int seconds = recordSeconds;

        recordHours = recordStatus.hours;
        recordMinutes = recordStatus.minutes;
        recordSeconds = recordStatus.seconds;

        if (recordHours != hours || recordMinutes != minutes
                || recordSeconds != seconds) {
            if (recordUIListener != null) {
                recordUIListener.onRecordTimeChanged(recordHours, recordMinutes, recordSeconds);
            }
        }

        int state = recordState;

        recordState = recordStatus.state;

        if (recordState != state) {
            if (recordUIListener != null) {
                recordUIListener.onStateChanged(recordState);
            }
        }

    }

    /**
     * Tag 1 maps to playing (1) and any other tag maps to 0.
     */
    private void updateUSoundState(USoundStatus uSoundStatus) {
        if (uSoundStatus == null) {
            return;
        }

        int state = uSoundStatus.tag == 1 ? 1 : 0;
        if (usbSoundPlaying != state) {
            usbSoundPlaying = state;

            if (usoundUIListener != null) {
                usoundUIListener.onStateChanged(usbSoundPlaying);
            }
        }
    }

    /**
     * Tag 2 maps to 1 and any other tag maps to 2.
     */
    private void updateAuxState(Tag tag) {
        if (tag == null) {
            return;
        }

        int state = tag.tag == 2 ? 1 : 2;
        if (auxState != state) {
            auxState = state;
            if (auxUIListener != null) {
                auxUIListener.onStateChanged(auxState);
            }
        }
    }

    /**
     * Compares each field with its cache and fires the matching callback; the listener setters
     * reset several caches to -1 to force a first callback. Order matters: the card and USB host
     * checks set modePending before the mode check reads it.
     */
    private void updateGlobalState(GlobalStatus globlaStatus) {
        if (globlaStatus == null) {
            return;
        }

        // Copied on every status, without a change check or callback.
        maxVolume = globlaStatus.maxVolume;

        if (volume != globlaStatus.volume || muted != globlaStatus.muted) {
            volume = globlaStatus.volume;
            muted = globlaStatus.muted;
            if (globalUIListener != null) {
                globalUIListener.onVolumeChanged(volume, muted != 0);
            }
        }

        if (batteryLevel != globlaStatus.batteryLevel || batteryCharging != globlaStatus.batteryCharging) {
            batteryLevel = globlaStatus.batteryLevel;
            batteryCharging = globlaStatus.batteryCharging;
            if (globalUIListener != null) {
                globalUIListener.onBatteryChanged(batteryLevel, batteryCharging == 1);
            }
        }

        if (eqMode != globlaStatus.eqMode) {
            eqMode = globlaStatus.eqMode;
            if (globalUIListener != null) {
                globalUIListener.onEQChanged((byte)eqMode);
            }
        }

        if (daeMode != globlaStatus.daeMode) {
            daeMode = globlaStatus.daeMode;
            if (daeListener != null) {
                daeListener.onDAEModeChanged((byte)daeMode);
            }
        }

        if (daeOption != globlaStatus.daeOption) {
            daeOption = globlaStatus.daeOption;
            if (daeListener != null) {
                daeListener.onDAEOptionChanged(daeOption);
            }
        }

        if (cardState != globlaStatus.cardState) {
            cardState = globlaStatus.cardState;
            // Only an insertion (state 1) marks the mode as pending; a removal just reports the
            // change.
            if (cardState == 1) {
                modePending = true;
            }
            if (hotplugListener != null) {
                hotplugListener.onCardChanged(cardState != 0);
            }
        }

        if (uhostState != globlaStatus.uhostState) {
            uhostState = globlaStatus.uhostState;
            if (uhostState == 1) {
                modePending = true;
            }
            if (hotplugListener != null) {
                hotplugListener.onUhostChanged(uhostState != 0);
            }
        }

        // A new mode, or a pending insertion while in a source mode, releases the sub-managers
        // before the listener hears of it. After that the old music manager refuses requests, and
        // the radio and alarm managers are rebuilt on their next get call.
        if (mode != globlaStatus.mode || (isSourceMode() && modePending)) {
            modePending = false;
            Log.i(TAG, "mode changed. from "+ mode +" to "+globlaStatus.mode);
            mode = globlaStatus.mode;
            releaseManagers();
            if (globalUIListener != null) {
                globalUIListener.onModeChanged(mode);
            }
        }

        // Music readiness is passed on only once a music manager exists; markReady is repeated on
        // every such status.
        if (globlaStatus.musicListReady != 0 && musicManager != null) {
            musicManager.markReady();
        }

        // alarmState is stored only while an alarm listener is set, so a change that happened with
        // no listener is reported once one is added.
        if (alarmState != globlaStatus.alarmState) {
            if (alarmUIListener != null) {
                alarmState = globlaStatus.alarmState;
                alarmUIListener.onStateChanged((byte)alarmState);
            }
        }

        if (usbSoundState != globlaStatus.usbSoundState) {
            usbSoundState = globlaStatus.usbSoundState;
            if (hotplugListener != null) {
                hotplugListener.onUSBSoundChanged(usbSoundState == 1);
            }
        }

        if (lineinState != globlaStatus.lineinState) {
            lineinState = globlaStatus.lineinState;
            if (hotplugListener != null) {
                hotplugListener.onLineinChanged(lineinState != 0);
            }
        }

        if (antennaState != globlaStatus.antennaState) {
            antennaState = globlaStatus.antennaState;
            if (hotplugListener != null) {
                hotplugListener.onAntennaChanged(antennaState != 0);
            }
        }

        // messageType 1 shows a dialog whose answers go back to the device (positive sends 0,
        // negative 1, keys as given), 5 cancels it, and any other non-zero type is shown as a
        // toast.
        if (globlaStatus.messageType != 0 && messageListener != null) {
            if (globlaStatus.messageType == 1) {
                messageListener.onDialog(globlaStatus.dialogId, globlaStatus.message, new CallbackListener() {

                    @Override
                    public void onNegative() {
                        protocol.answerDialog(1);
                    }

                    @Override
                    public void onPositive() {
                        protocol.answerDialog(0);
                    }

                    @Override
                    public void onReceive(int key) {
                        protocol.sendDialogKey(key);
                    }

                });
            } else if (globlaStatus.messageType == 5) {
                messageListener.onCancel();
            } else {
                messageListener.onToast(globlaStatus.message);
            }

        }

        // Follows the status only in source modes; in any other mode contentChanged keeps its last
        // value.
        if (isSourceMode()) {
            if (globlaStatus.contentChanged == 1) {
                contentChanged = true;
            } else {
                contentChanged = false;
            }
        }

    }

    /**
     * True for every mode except 0, 3, 4, 8, 13 and 21, including -1 before the first status.
     */
    private boolean isSourceMode() {
        final int mode = this.mode;
        if ((mode != 0)
                && (mode != 8)
                && (mode != 13)
                && (mode != 21)
                && (mode != 3)
                && (mode != 4)) {
            return true;
        }
        return false;
    }

    /**
     * Called from the status reply and from the watchdog; either way polling resumes after
     * stateSyncInterval ms.
     */
    private void resetPollState() {
        pollResponded = true;

        schedulePoll(stateSyncInterval);

    }

    /**
     * Duration, position and song count are copied on every poll; status state 2 maps to 1 and
     * anything else to 2.
     */
    private void updateMusicState(MusicStatus musicStatus) {
        if (musicStatus == null) {
            return;
        }

        duration = musicStatus.duration;
        currentPosition = musicStatus.position;
        songCount = musicStatus.songCount;
        int state = musicStatus.state == 2 ? 1 : 2;
        if (musicState != state) {
            musicState = state;

            if (musicUIListener != null) {
                musicUIListener.onStateChanged(musicState);
            }
        }

        if (loopMode != musicStatus.option) {
            loopMode = musicStatus.option;

            if (musicUIListener != null) {
                musicUIListener.onLoopChanged((byte)loopMode);
            }
        }


        // A new song is loaded only when the index is non-zero, differs from songIndex and the
        // music list is loaded. Until then songIndex is left unchanged, so the first index seen
        // after loading triggers a load.
        if (musicStatus.songIndex != 0 && musicStatus.songIndex != songIndex && musicManager != null && musicManager.isLoaded()) {
            Log.i(TAG, "song changed. from "+songIndex+" to "+musicStatus.songIndex+", lyric:"+musicStatus.flag);
            songIndex = musicStatus.songIndex;
            lyricAvailable = musicStatus.flag != 0;
            musicManager.loadCurrentSong();
        }

    }

    /**
     * Maps a (type, code) pair to a key by adding a fixed offset for each type when code lies in
     * that type's range; any other pair gives -1. For example, type 1 with code 24 gives 20504,
     * and type 2 with code 5 gives 17157.
     */
    public static int buildKey(int type, int code) {
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type == 5 && code >= 112 && code <= 191) {
                            return code + 16640;
                        }
                    } else if (code >= 112 && code <= 191) {
                        return code + 21248;
                    }
                } else if (code >= 112 && code <= 191) {
                    return code + 20736;
                }
            } else if (code >= 0 && code <= 9 || code >= 50 && code <= 99) {
                return code + 17152;
            }
        } else if (code >= 24 && code <= 33) {
            return code + 20480;
        }
        return -1;
    }



    /**
     * The music manager is released rather than dropped, so a caller still holding it stops
     * sending requests; the radio and alarm references are only cleared.
     */
    private void releaseManagers() {
        if (musicManager != null) {
            Log.d(TAG, "releaseManager");
            musicManager.release();
        }
        if (alarmManager != null) {
            alarmManager = null;
        }
        if (radioManager != null) {
            radioManager = null;
        }
    }

    @Override
    public void sendCustomCommand(int cmd, int param0, int param1, byte[] data) {
        protocol.sendCustomCommand(cmd, param0, param1, data);
    }

    @Override
    public void sendCustomData(byte[] data) {
        protocol.sendCustomData(data);
    }

    @Override
    public void setEQMode(int mode) {
        protocol.setEQMode(mode);
    }

    @Override
    public void setEQParam(int[] params) {
        EqParams packet = new EqParams(params);
        protocol.setEQParam(packet);
    }

    @Override
    public void setForeground(boolean foreground) {
        // Going to the background does not cancel the pending poll; pollRunnable sees foreground
        // false and returns without sending.
        this.foreground = foreground;

        // polling pauses in the background, so restart it right away
        if (foreground) {
            schedulePoll(100);
        }
    }

    @Override
    public void setMode(int mode) {
        protocol.setMode(mode);
    }

    /**
     * Replaces every registered listener with this one; a null listener just clears them.
     */
    @Override
    @Deprecated
    public void setOnCustomDataListener(OnCustomDataListener listener) {
        synchronized (onCustomDataListeners) {
            onCustomDataListeners.clear();
        }
        addOnCustomDataListener(listener);
    }

    /**
     * Adds the listener, then registers one protocol callback that passes each payload to every
     * listener in the set; calling it again replaces that callback with an equal one.
     */
    @Override
    public void addOnCustomDataListener(OnCustomDataListener listener) {
        if(listener != null){
            synchronized (onCustomDataListeners) {
                onCustomDataListeners.add(listener);
            }
        }
        protocol.setCustomDataListener(new BluzPacket.ByteArrayListener() {
            @Override
            public void onBytes(byte[] bytes) {
                Log.i(TAG, "mOnCustomDataListener ready");
                if (BluzManager.this.onCustomDataListeners != null) {
                    for (OnCustomDataListener onCustomDataListener : BluzManager.this.onCustomDataListeners) {
                        onCustomDataListener.onReady(bytes);
                    }
                }
            }
        });
    }

    @Override
    public boolean removeOnCustomDataListener(OnCustomDataListener listener){
        // Returns true only if the listener was registered.
        synchronized (onCustomDataListeners) {
            return onCustomDataListeners.remove(listener);
        }
    }


    @Override
    public void setOnCustomCommandListener(
            OnCustomCommandListener listener) {
        // Only one command listener is kept; the protocol callback reads the field when each frame
        // arrives.
        customCommandListener = listener;
        protocol.setCustomCommandListener(new BluzPacket.FrameListener() {
            @Override
            public void onFrame(int command, int arg1, int arg2, byte[] dataBytes) {
                Log.i(TAG, "mOnCustomCommandListener ready");
                if (customCommandListener != null) {
                    customCommandListener.onReady(command, arg1, arg2, dataBytes);
                }
            }
        });
    }

    @Override
    public void setOnGlobalUIChangedListener(
            OnGlobalUIChangedListener listener) {
        // These caches start at -1 so the first status reports EQ, battery, volume and mode.
        eqMode = -1;
        batteryLevel = -1;
        volume = -1;
        mode = -1;
        globalUIListener = listener;
    }

    @Override
    public int getMaxVolume () {
        return maxVolume;
    }

    @Override
    public void setVolume(int volume) {
        protocol.setVolume(volume);
    }

    @Override
    public void setOnHotplugChangedListener(
            OnHotplugChangedListener listener) {
        // Each hotplug cache starts at -1 so the first status reports every hotplug state.
        uhostState = -1;
        cardState = -1;
        lineinState = -1;
        usbSoundState = -1;
        antennaState = -1;
        hotplugListener = listener;

    }

    @Override
    public void setOnMessageListener(
            OnMessageListener listener) {
        messageListener = listener;
    }

    /**
     * Blocks the init thread until the feature reply and, when bit 4 is set, the folder reply.
     * folderLatch is created inside the feature callback before readyLatch counts down, so it
     * exists by the time it is awaited. Polling then starts after 100 ms and readiness is posted.
     */
    private void awaitReady() {
        try {
            readyLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isFeatureSupport(4)) {
            try {
                folderLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "confirmReady" + readyLatch.toString());
        Log.i(TAG, "confirmReady() count down 0");


        schedulePoll(100);
        notifyManagerReady();
    }

    /**
     * registerReadyCallback runs before the thread starts, so readyLatch exists when awaitReady
     * reaches it.
     */
    private void initialize() {
        protocol = new BluzClient(device.getIO());
        registerReadyCallback();
        initThread = new Thread(new Runnable(){

            @Override
            public void run() {
                awaitReady();
            }

        });
        initThread.start();
    }

    private void registerReadyCallback() {
        readyLatch = new CountDownLatch(1);
        Log.i(TAG, readyLatch.toString());
        // The reply's second and third arguments form the 64-bit mask. Masking low with
        // 0xFFFFFFFFL stops a negative low word from filling the high bits, so low -1 with high 1
        // gives 0x1FFFFFFFF.
        protocol.getSupportFeature(new BluzPacket.FrameListener() {
            @Override
            public void onFrame(int command, int low, int high, byte[] dataBytes) {
                Log.i(TAG, "getSupportFeature onReady");
                // feature bits: low word from the second argument, high word from the third
                mSupportFeature = (low & 0xFFFFFFFFL) | (long) high << 32;
                Log.i(TAG, "getSupportFeature:" + mSupportFeature);
                // The folder request goes out before the ready latch opens, which is what lets
                // awaitReady find folderLatch already created.
                if (isFeatureSupport(4)) {
                    requestFolderList();
                }
                Log.i(TAG, "onReady" + readyLatch.toString());
                readyLatch.countDown();
            }

        });
        Log.i(TAG, "getSupportFeature end" + readyLatch.toString());
    }

    /**
     * Each folder's modeCommand is its device value with bit 8 set, and its value is replaced by
     * 0x10 plus its position, so the third folder (i = 2) with device value 3 gets modeCommand
     * 0x103 and value 0x12. The latch counts down even on a null reply, so awaitReady does not
     * stay blocked.
     */
    private void requestFolderList() {
        folderLatch = new CountDownLatch(1);
        Log.i(TAG, "mFolderLatch" + folderLatch.toString());

        protocol.getMusicFolderList(new BluzPacket.RecordListener() {

            @Override
            public void onRecords(List<Chunk> recs) {
                if (recs != null) {
                    musicFolders.clear();

                    int val = 0x10;
                    for (int i = 0; i < recs.size(); i++) {
                        Chunk rec = recs.get(i);
                        FolderEntry entry = toFolderEntry(rec);
                        entry.modeCommand = entry.value | 0x100;

                        entry.value = val + i;
                        musicFolders.add(entry);
                    }
                }
                folderLatch.countDown();
            }

        });
    }

    /**
     * Posts to the handler so onReady runs on its thread. The listener is cleared after one call,
     * so further notifications are dropped until a getXManager call sets a new one.
     */
    private void notifyManagerReady() {
        if (managerReadyListener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "mHandler.postDelayed");
                    if (managerReadyListener != null) {
                        managerReadyListener.onReady();
                    }
                    managerReadyListener = null;
                }
            });

        }
    }

    @Override
    public IUSoundManager getUSoundManager(OnManagerReadyListener onReadyListener) {
        // The USB sound, aux and record managers need no data from the device, so their getters
        // post readiness right away through message 258.
        managerReadyListener = onReadyListener;
        usoundManager = new USoundManagerImpl();
        handler.removeMessages(258);
        handler.sendEmptyMessage(258);
        return usoundManager;
    }

    @Override
    public IAuxManager getAuxManager(OnManagerReadyListener onReadyListener) {
        managerReadyListener = onReadyListener;
        auxManager = new AuxManagerImpl();
        handler.removeMessages(258);
        handler.sendEmptyMessage(258);
        return auxManager;
    }

    @Override
    public IRecordManager getRecordManager(OnManagerReadyListener onReadyListener) {
        managerReadyListener = onReadyListener;
        recordManager = new RecordManagerImpl();
        handler.removeMessages(258);
        handler.sendEmptyMessage(258);
        return recordManager;
    }

    @Override
    public IAlarmManager getAlarmManager(OnManagerReadyListener onReadyListener) {
        managerReadyListener = onReadyListener;
        // Reuses the existing manager. If it has already loaded, readiness is posted now;
        // otherwise the first alarm reply signals it.
        if (alarmManager == null) {
            alarmManager = new AlarmManagerImpl();
        }
        if (alarmManager.isReady()) {
            handler.removeMessages(258);
            handler.sendEmptyMessage(258);
        }
        return alarmManager;
    }

    @Override
    public IMusicManager getMusicManager(OnManagerReadyListener onReadyListener) {
        // Builds a new manager on each call; readiness comes later from markReady or the first
        // song entry, which needs songIndex to start at 0.
        managerReadyListener = onReadyListener;
        musicManager = new MusicManagerImpl();
        songIndex = 0;
        return musicManager;
    }

    @Override
    public IRadioManager getRadioManager(OnManagerReadyListener onReadyListener) {
        managerReadyListener = onReadyListener;
        // Reuses the existing manager. If its list has loaded, readiness is posted now; otherwise
        // the first channel list reply signals it.
        if (radioManager == null) {
            radioManager = new RadioManagerImpl();
        }
        if (radioManager.isReady()) {
            handler.removeMessages(258);
            handler.sendEmptyMessage(258);
        }
        return radioManager;
    }

    @Override
    public void setSystemTime() {
        // The year is split into two bytes as Y % 256 and Y / 256, so 515 gives 3 and 2; Calendar
        // months start at 0, hence the + 1.
        Calendar cal = Calendar.getInstance();
        SystemTime systemTime = new SystemTime();
        systemTime.yearLow = (byte) (cal.get(Calendar.YEAR) % 256);
        systemTime.yearHigh = (byte) (cal.get(Calendar.YEAR) / 256);
        systemTime.month = (byte) (cal.get(Calendar.MONTH) + 1);
        systemTime.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        systemTime.hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        systemTime.minute = (byte) cal.get(Calendar.MINUTE);
        systemTime.second = (byte) cal.get(Calendar.SECOND);
        protocol.setSystemTime(systemTime);
    }

    @Override
    public void setSystemTime(Calendar time) {
        // Uses the same encoding as the no-argument overload, but for the given calendar instead
        // of the current time.
        SystemTime systemTime = new SystemTime();
        systemTime.yearLow = (byte) (time.get(Calendar.YEAR) % 256);
        systemTime.yearHigh = (byte) (time.get(Calendar.YEAR) / 256);
        systemTime.month = (byte) (time.get(Calendar.MONTH) + 1);
        systemTime.day = (byte) time.get(Calendar.DAY_OF_MONTH);
        systemTime.hour = (byte) time.get(Calendar.HOUR_OF_DAY);
        systemTime.minute = (byte) time.get(Calendar.MINUTE);
        systemTime.second = (byte) time.get(Calendar.SECOND);
        protocol.setSystemTime(systemTime);
    }

    @Override
    public void setTransferMode(int mode) {
        // Any mode other than 1 is sent as false.
        protocol.setTransferMode(mode == 1);
    }

    @Override
    public void switchMute() {
        protocol.switchMute();
    }

    @Override
    public void release() {
        // Polling stops because foreground is cleared and the watchdog is removed; a poll that is
        // still pending runs and returns without sending.
        protocol.release();
        foreground = false;
        handler.removeCallbacks(pollTimeoutRunnable);
        initThread.interrupt();
        releaseManagers();
    }

    @Override
    public boolean isContentChanged() {
        return contentChanged;
    }

    /**
     * Does nothing while a request is outstanding or the app is in the background. Otherwise it
     * arms the watchdog and sends a status request. It is rescheduled only by resetPollState, from
     * the reply or the watchdog, and by setForeground and awaitReady.
     */
    private Runnable pollRunnable = new Runnable() {

        @Override
        public synchronized void run() {
            if (!pollResponded || !foreground) {
                return;
            }

            // start schedule timeout to prevent the state is expired
            handler.removeCallbacks(pollTimeoutRunnable);
            handler.postDelayed(pollTimeoutRunnable, pollTimeoutMs);
            requestState();
        }

    };

    /**
     * All six parts are applied before the next poll is scheduled. updateMusicState runs before
     * updateGlobalState, so a song change is judged with the loaded flag as of the previous
     * status.
     */
    private synchronized void requestState() {
        pollResponded = false;

        protocol.getStatus(new BluzPacket.StatusListener() {

            @Override
            public void onStatus(GlobalStatus globlaStatus, MusicStatus musicStatus,
                                 Header header, Tag tag, RecordStatus recordStatus, USoundStatus uSoundStatus) {

                updateMusicState(musicStatus);
                updateRadioState(header);
                updateAuxState(tag);
                updateGlobalState(globlaStatus);
                updateRecordState(recordStatus);
                updateUSoundState(uSoundStatus);
                // Any reply clears the miss count, so only consecutive timeouts lead to a
                // disconnect.
                pollRetryCount = 0;
                resetPollState();
            }

        });
    }

    /**
     * Both values take effect from the next poll; the timeout is in ms.
     */
    public void setPollTimeoutAndMaxTimes(int timeoutMs, int maxTimes) {
        pollTimeoutMs = timeoutMs;
        pollMaxTimes = maxTimes;
    }

    /**
     * Each DAE setter differs only in the DaeCommand it builds; the resulting mode and option come
     * back through the status and onDAE callbacks.
     */
    public void setDAEOption(byte option) {
        DaeCommand packet = new DaeCommand(2, option);
        Log.i(TAG, "setDAEOption"+option);
        protocol.setDAE(packet);

    }

    public void setDAENoDigitalSound() {
        DaeCommand packet = new DaeCommand(0);
        protocol.setDAE(packet);
    }

    public void setDAEEQMode(int eqMode) {
        DaeCommand packet = new DaeCommand(1, eqMode);
        protocol.setDAE(packet);

    }

    public void setDAEEQParam(int[] params) {
        DaeCommand packet = new DaeCommand(1, 7, params);
        protocol.setDAE(packet);
    }


    public void setOnDAEChangedListener(OnDAEChangedListener listener) {
        // Both caches start at -1 so the first status reports the DAE mode and option.
        daeMode = -1;
        daeOption = -1;
        daeListener = listener;
    }

    public void setStateSyncInterval(int interval) {
        // Writes the static field, so the interval applies to every instance from its next
        // reschedule.
        this.stateSyncInterval = interval;
    }

    @Override
    public boolean isFeatureSupport(int index) {
        // Tests bit index of the mask, so index 4 tests 1L << 4 = 16; Java shifts a long by the
        // index mod 64.
        boolean result = ((mSupportFeature&(1L<<index)) != 0);
        Log.i(TAG, "isFeature mSupportFeature " +mSupportFeature);
        Log.i(TAG, "isFeature " + index +" Support " + result);
        return result;
    }

    @Override
    public List<FolderEntry> getMusicFolderList() {
        return musicFolders;
    }

    /**
     * Set in the constructor before initialize reads its IO; the watchdog disconnects through it.
     */
    private IBluzDevice device = null;
}
