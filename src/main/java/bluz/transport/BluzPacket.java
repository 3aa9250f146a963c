/*
 * Defines fixed-layout records that decode from a byte array at a given offset, a few that encode
 * back to bytes, and callback interfaces that hand on such records, lists of them or raw frame
 * parts. Single-byte fields are read directly, and multi-byte numbers go through
 * BluzCodec.IntCodec, so those are little-endian. Records that come in runs expose a static size()
 * so a caller can step an offset by one record at a time; Entry's length instead depends on a
 * field mask and is given by sizeFor. Most decoding constructors index the array with no bounds
 * check, so an array too short for the layout makes them throw an IndexOutOfBoundsException.
 */
package bluz.transport;

import android.util.Log;

import app.firmware.ByteUtils;

import java.util.List;

public final class BluzPacket {

    private static final String TAG = "BluzPacket";

    public interface StatusListener {
        void onStatus(BluzPacket.GlobalStatus gs, BluzPacket.MusicStatus musicStatus, BluzPacket.Header head, BluzPacket.Tag tag, BluzPacket.RecordStatus recordStatus, BluzPacket.USoundStatus uSoundStatus);
    }
    public interface SnoozeMessageListener {
        void onSnoozeMessage(BluzPacket.SnoozeMessage snoozeMessage);
    }
    public interface SegmentListener {
        void onSegments(java.util.List<BluzPacket.Segment> segments);
    }
    public interface RecordListener {
        void onRecords(java.util.List<BluzPacket.Chunk> chunks);
    }
    public interface AlarmListener {
        void onAlarms(java.util.List<BluzPacket.AlarmRecord> alarmRecords);
    }
    public interface IntRecordListener {
        void onIntRecords(java.util.List<BluzPacket.IntValue> intValues);
    }
    public interface MusicEntryListener {
        void onMusicEntry(BluzPacket.MusicEntryRecord record);
    }
    public interface ByteArrayListener {
        void onBytes(byte[] bytes);
    }

    public interface IndexedDataListener {
        void onIndexedData(int index, byte[] data);
    }

    public interface FrameListener {
        void onFrame(int key, int arg1, int arg2, byte[] payload);
    }

    public interface FolderListener {
        void onFolders(List<BluzPacket.FolderInfo> folderInfos);
    }

    public interface FolderStatusListener {
        void onFolderStatus(BluzPacket.FolderStatus folderStatus);
    }

    public interface EntryListener {
        void onEntries(List<BluzPacket.Entry> entries);
    }

    /**
     * A 44-byte alarm entry: a 32-byte name, eight single-byte settings at 32 through 39, then a
     * little-endian int at 40. The decoding constructor and getBytes use the same positions, so a
     * decoded record re-encodes to the same 44 bytes.
     */
    public static class AlarmRecord {

        public byte[] name;
        public byte level;
        public byte recurrence;
        public byte hour;
        public byte minute;
        public byte duration;
        public byte snooze;
        public byte reserved;
        public byte enabled;
        public int offset;

        /**
         * Builds a placeholder; the 32-byte array is replaced at once by the stub text encoded in
         * the platform charset, whose shorter length then drives getBytes, while recurrence and
         * reserved stay zero.
         */
        public AlarmRecord() {
            name = new byte[32];
            name = "Alarm Stub".getBytes();
            level = 1;
            hour = 0;
            minute = 0x7f;
            duration = 10;
            snooze = 30;
            enabled = 3;
            offset = 0;
        }

        public AlarmRecord(byte[] buffer, int off) {
            name = new byte[32];
            System.arraycopy(buffer, off, name, 0, 32);
            int offset2 = off + 32;
            level = buffer[offset2];
            int offset3 = offset2 + 1;
            recurrence = buffer[offset3];
            int offset4 = offset3 + 1;
            hour = buffer[offset4];
            int offset5 = offset4 + 1;
            minute = buffer[offset5];
            int offset6 = offset5 + 1;
            duration = buffer[offset6];
            int offset7 = offset6 + 1;
            snooze = buffer[offset7];
            int offset8 = offset7 + 1;
            reserved = buffer[offset8];
            int offset9 = offset8 + 1;
            enabled = buffer[offset9];
            this.offset = BluzCodec.IntCodec.readInt(buffer, offset9 + 1);
        }

        public static int size() {
            // 32 name bytes plus eight single bytes plus a 4-byte int gives 44.
            return 32 + 1/* level */ + 1 + 1/* hour */ + 1/* minute */ + 1 + 1/* snooze */ + 1/* reserved */ + 1/* enabled */ + 4;
        }

        /**
         * The zero written right after name ends a shorter text, and the rest of the first 32
         * bytes stay zero. At exactly 32 bytes that zero lands on index 32 and is overwritten by
         * level. A name longer than 32 bytes spills into the settings, and at 44 bytes or more the
         * terminator write throws.
         */
        public byte[] getBytes() {
            byte[] buffer = new byte[size()];
            System.arraycopy(name, 0, buffer, 0, name.length);
            buffer[name.length] = 0;
            buffer[32] = level;
            buffer[33] = recurrence;
            buffer[34] = hour;
            buffer[35] = minute;
            buffer[36] = duration;
            buffer[37] = snooze;
            buffer[38] = reserved;
            buffer[39] = enabled;
            BluzCodec.IntCodec.writeInt(buffer, 40, offset);
            return buffer;
        }
    }

    /**
     * A 32-byte record: type at off, flags at off+1, and the next 30 bytes as payload. The payload
     * array is sized from size() but the copy count 30 is a literal, so a change to size() needs
     * both.
     */
    public static class Chunk {
        public byte type;
        public byte flags;
        public byte[] payload;

        public Chunk(byte[] data, int off) {
            payload = new byte[size() - 2];
            int flagsOffset = off + 1;
            type = data[off];
            flags = data[flagsOffset];
            System.arraycopy(data, flagsOffset + 1, payload, 0, 30);
        }

        public static int size() {
            return 32;
        }
    }

    /**
     * A 64-byte record whose payload is the 60 bytes starting at off+4, right after flags; as in
     * Chunk, the copy length 60 is a literal that must stay equal to size() minus 4.
     */
    public static class Segment {
        public byte type;
        public byte[] header = new byte[2];
        public byte flags;
        public byte[] payload;

        public Segment(byte[] data, int off) {
            payload = new byte[size() - 4];
            type = data[off];
            // two bytes between type and flags are skipped
            int flagsOffset = off + 1 + 2;
            flags = data[flagsOffset];
            System.arraycopy(data, flagsOffset + 1, payload, 0, 60);
        }

        public static int size() {
            return 64;
        }
    }

    /**
     * Encodes to 8 bytes: the year low byte then high byte, so 0x0102 is stored as 0x02, 0x01,
     * followed by month, day, hour, minute and second, with the last byte left zero.
     */
    public static class SystemTime {
        public byte yearLow;
        public byte yearHigh;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        public byte second;

        public byte[] getBytes() {
            byte[] bytes = new byte[8];
            bytes[0] = yearLow;
            bytes[1] = yearHigh;
            bytes[2] = month;
            bytes[3] = day;
            bytes[4] = hour;
            bytes[5] = minute;
            bytes[6] = second;
            return bytes;
        }
    }

    /**
     * A 9-byte command buffer with kind in byte 0, an optional argument in byte 1, and bytes 2 to
     * 8 either zero or taken from values. Each int is cut to its low 8 bits, so 300 is stored as
     * 44.
     */
    public static class DaeCommand {
        byte buffer[];

        public DaeCommand(int kind) {
            buffer = new byte[]{
                    0, 0, 0, 0, 0, 0, 0, 0, 0
            };
            buffer[0] = (byte) kind;
        }

        public DaeCommand(int kind, byte arg) {
            buffer = new byte[]{
                    0, 0, 0, 0, 0, 0, 0, 0, 0
            };
            buffer[0] = (byte) kind;
            buffer[1] = arg;
        }

        public DaeCommand(int kind, int arg) {
            buffer = new byte[]{
                    0, 0, 0, 0, 0, 0, 0, 0, 0
            };
            buffer[0] = (byte) kind;
            buffer[1] = (byte) arg;
        }

        /**
         * values must hold at least seven entries, one for each of bytes 2 through 8; a shorter
         * array throws ArrayIndexOutOfBoundsException, and entries past the seventh are ignored.
         */
        public DaeCommand(int kind, int arg, int[] values) {
            buffer = new byte[]{
                    0, 0, 0, 0, 0, 0, 0, 0, 0
            };
            buffer[0] = (byte) kind;
            buffer[1] = (byte) arg;
            for (int index = 2; index < buffer.length; index++) {
                buffer[index] = (byte) values[index - 2];
            }
        }

        /**
         * Returns the internal array itself, so any change the caller makes to it alters this
         * command.
         */
        public byte[] getBuffer() {
            return buffer;
        }
    }

    /**
     * Packs the first seven ints of values, each cut to 8 bits, into a 7-byte buffer. Fewer than
     * seven entries throws, more are ignored, and getBuffer hands out this same array.
     */
    public static class EqParams {
        byte buffer[] = new byte[7];

        public EqParams(int[] values) {
            for (int i = 0; i < 7; i++) {
                buffer[i] = (byte) values[i];
            }
        }

        public byte[] getBuffer() {
            return buffer;
        }
    }

    public static class SnoozeMessage {
        public byte repeatTimes;
        public byte repeatSpace;
        public byte snoozeDuration;
        public byte buffer[] = new byte[1];

        public SnoozeMessage() {
        }

        /**
         * Each int keeps only its low 8 bits.
         */
        public SnoozeMessage(int repeatTimes, int repeatSpace, int snoozeDuration) {
            this.repeatTimes = (byte) repeatTimes;
            this.repeatSpace = (byte) repeatSpace;
            this.snoozeDuration = (byte) snoozeDuration;
        }

        /**
         * Reads repeatTimes, repeatSpace and snoozeDuration from three consecutive bytes at offset,
         * offset+1 and offset+2.
         */
        public SnoozeMessage(byte[] data, int offset) {
            repeatTimes = data[offset];
            repeatSpace = data[offset + 1];
            snoozeDuration = data[offset + 2];
        }

        /**
         * Encodes to four bytes, the three settings in order and then a zero byte, which is one
         * byte more than the data constructor reads.
         */
        public byte[] getBytes() {
            byte[] res = new byte[4];
            res[0] = repeatTimes;
            res[1] = repeatSpace;
            res[2] = snoozeDuration;
            return res;
        }

    }

    /**
     * Decodes a single byte from data; pad is never filled from data, so it stays zero.
     */
    public static class USoundStatus {
        public byte tag;
        public byte[] pad = new byte[3];

        public USoundStatus() {
        }

        public USoundStatus(byte[] data, int offset) {
            tag = data[offset];
        }
    }

    /**
     * hours is a signed 16-bit little-endian value at offset; minutes, seconds and state are the
     * signed bytes at offsets 2, 3 and 4.
     */
    public static class RecordStatus {
        public int hours;
        public int minutes;
        public int seconds;
        public int state;
        public byte[] fill = new byte[3];

        /**
         * Reads five bytes from offset. The bytes are sign-extended into ints, so 0xFF in the
         * minutes position gives -1, and an hours field of 0x8000 gives -32768.
         */
        public RecordStatus(byte[] data, int offset) {
            hours = BluzCodec.IntCodec.readShort(data, offset);
            int offset2 = offset + 2;
            minutes = data[offset2];
            int offset4 = offset2 + 1;
            seconds = data[offset4];
            int offset5 = offset4 + 1;
            state = data[offset5];
        }
    }

    /**
     * Status fields are read as consecutive single bytes starting at off, from dialogId through
     * daeOption, which is 22 bytes in all.
     */
    public static class GlobalStatus {
        public byte[] reserved = new byte[2];
        public byte dialogId;
        public byte uhostState;
        public byte volume;
        public byte muted;
        public byte eqMode;
        public byte contentChanged;
        public byte lineinState;
        public byte usbSoundState;
        public byte cardState;
        public byte musicListReady;
        public byte batteryCharging;
        public byte alarmState;
        public byte maxVolume;
        public byte mode;
        public byte antennaState;
        public byte messageType;
        public byte message;
        public byte btk;
        public byte wma;
        public byte batteryLevel;
        public byte daeMode;
        public byte daeOption;

        /**
         * Only uhostState and volume are set here; every other field keeps Java's zero default.
         */
        public GlobalStatus() {
            this.uhostState = (byte) 31;
            this.volume = (byte) 0;
        }

        public GlobalStatus(byte[] buffer, int off) {
            // The guard compares the array length with 22 without counting off. When it trips, a
            // warning is logged and every field stays zero.
            if (buffer.length < 22) {
                Log.w("BluzClientData", "GlobalStatus buffer len: " + buffer.length + " return;");
                return;
            }
            int offset2 = off + 1;
            this.dialogId = buffer[off];
            int offset3 = offset2 + 1;
            this.uhostState = buffer[offset2];
            int offset4 = offset3 + 1;
            this.volume = buffer[offset3];
            int offset5 = offset4 + 1;
            this.muted = buffer[offset4];
            int offset6 = offset5 + 1;
            this.eqMode = buffer[offset5];
            int offset7 = offset6 + 1;
            this.contentChanged = buffer[offset6];
            int offset8 = offset7 + 1;
            this.lineinState = buffer[offset7];
            int offset9 = offset8 + 1;
            this.usbSoundState = buffer[offset8];
            int offset10 = offset9 + 1;
            this.cardState = buffer[offset9];
            int offset11 = offset10 + 1;
            this.musicListReady = buffer[offset10];
            int offset12 = offset11 + 1;
            this.batteryCharging = buffer[offset11];
            int offset13 = offset12 + 1;
            this.alarmState = buffer[offset12];
            int offset14 = offset13 + 1;
            this.maxVolume = buffer[offset13];
            int offset15 = offset14 + 1;
            this.mode = buffer[offset14];
            int offset16 = offset15 + 1;
            this.antennaState = buffer[offset15];
            int offset17 = offset16 + 1;
            this.messageType = buffer[offset16];
            int offset18 = offset17 + 1;
            this.message = buffer[offset17];
            int offset19 = offset18 + 1;
            this.btk = buffer[offset18];
            int offset20 = offset19 + 1;
            this.wma = buffer[offset19];
            int offset21 = offset20 + 1;
            this.batteryLevel = buffer[offset20];
            this.daeMode = buffer[offset21];
            this.daeOption = buffer[offset21 + 1];
        }

        /**
         * Counts the two reserved bytes along with the 22 status bytes, although the decoding
         * constructor reads only the 22.
         */
        public static int size() {
            return 2 + 22;
        }
    }

    /**
     * An 8-byte header: kind at offset, subkind at offset+1, one skipped byte at offset+2, flags
     * at offset+3, and a little-endian int length at offset+4.
     */
    public static class Header {
        public byte kind;
        public byte subkind;
        public byte flags;
        public int length;

        public Header() {
        }

        public Header(byte[] data, int offset) {
            int subkindOffset = offset + 1;
            kind = data[offset];
            subkind = data[subkindOffset];
            int flagsOffset = subkindOffset + 1 + 1;
            flags = data[flagsOffset];
            length = BluzCodec.IntCodec.readInt(data, flagsOffset + 1);
        }

    }

    /**
     * Same layout as USoundStatus: one decoded byte, with pad left zero.
     */
    public static class Tag {
        public byte tag;
        public byte[] pad = new byte[3];

        public Tag() {
        }

        public Tag(byte[] data, int offset) {
            tag = data[offset];
        }
    }

    public static class MusicStatus {
        public byte type; // [0]

        public byte subtype; // [1]
        public byte state; // [2]
        public byte option; // [3]
        public byte extra; // [4]
        public byte val; // [5]
        public byte flag; // [6]

        public int position; // [8]
        public int songIndex; // [12]
        public int songCount; // [16]
        public int duration; // [20]

        /**
         * Placeholder values; every field not set here stays zero.
         */
        public MusicStatus() {
            songCount = 0;
            duration = 10;
            songIndex = 300000;
            subtype = 2;
            val = 1;
        }

        /**
         * Reads 24 bytes from offset: seven single bytes, then four little-endian ints at the
         * positions the field comments give. data must hold at least offset+24 bytes.
         */
        public MusicStatus(byte[] data, int offset) {
            int offset3 = offset + 1;
            type = data[offset];
            int offset4 = offset3 + 1;
            subtype = data[offset3];
            int offset5 = offset4 + 1;
            state = data[offset4];
            int offset6 = offset5 + 1;
            option = data[offset5];
            int offset7 = offset6 + 1;
            extra = data[offset6];
            int offset8 = offset7 + 1;
            val = data[offset7];
            int offset9 = offset8 + 1;
            flag = data[offset8];
            // byte [7] is skipped
            int offset10 = offset9 + 1;
            position = BluzCodec.IntCodec.readInt(data, offset10);
            int offset12 = offset10 + 4;
            songIndex = BluzCodec.IntCodec.readInt(data, offset12);
            int offset14 = offset12 + 4;
            songCount = BluzCodec.IntCodec.readInt(data, offset14);
            duration = BluzCodec.IntCodec.readInt(data, offset14 + 4);
        }
    }

    /**
     * Layout is mimeType, nameCharset and a 64-byte name, then four groups of one charset byte
     * plus a text: title at 92, artist, album and genre at 52 each. That totals
     * 2 + 64 + 1 + 92 + 1 + 52 + 1 + 52 + 1 + 52 = 318 bytes read from off.
     */
    public static class MusicEntryRecord {
        public byte mimeType;
        public byte nameCharset;
        public byte name[];
        public byte titleCharset;
        public byte title[];
        public byte artistCharset;
        public byte artist[];
        public byte albumCharset;
        public byte album[];
        public byte genreCharset;
        public byte genre[];

        /**
         * Allocates the text arrays at the sizes the decoding constructor copies into, so every
         * text in a default record is zero-filled.
         */
        public MusicEntryRecord() {
            name = new byte[64];
            title = new byte[92];
            artist = new byte[52];
            album = new byte[52];
            genre = new byte[52];
        }

        /**
         * Each copy length and each offset step is taken from the target array's length, so
         * resizing one array shifts every later field and changes the 318-byte total.
         */
        public MusicEntryRecord(byte[] data, int off) {
            name = new byte[64];
            title = new byte[92];
            artist = new byte[52];
            album = new byte[52];
            genre = new byte[52];
            int offset2 = off + 1;
            mimeType = data[off];
            int offset3 = offset2 + 1;
            nameCharset = data[offset2];
            System.arraycopy(data, offset3, name, 0, name.length);
            int offset4 = offset3 + name.length;
            int offset5 = offset4 + 1;
            titleCharset = data[offset4];
            System.arraycopy(data, offset5, title, 0, title.length);
            int offset6 = offset5 + title.length;
            int offset7 = offset6 + 1;
            artistCharset = data[offset6];
            System.arraycopy(data, offset7, artist, 0, artist.length);
            int offset8 = offset7 + artist.length;
            int offset9 = offset8 + 1;
            albumCharset = data[offset8];
            System.arraycopy(data, offset9, album, 0, album.length);
            int offset10 = offset9 + album.length;
            genreCharset = data[offset10];
            System.arraycopy(data, offset10 + 1, genre, 0, genre.length);
        }

    }

    public static class IntValue {
        public int value;

        public IntValue() {
        }

        /**
         * Bytes 01 00 00 00 decode to 1, and FF FF FF FF decode to -1.
         */
        public IntValue(byte[] buffer, int offset) {
            value = BluzCodec.IntCodec.readInt(buffer, offset);
        }

        public static int size() {
            return 4;
        }
    }

    /**
     * A 70-byte record: begin and end indexes as little-endian shorts, an encoding byte, then 65
     * name bytes, so 2 + 2 + 1 + 65 gives size(). The shorts are signed, so an index of 0x8000 or
     * more reads as negative.
     */
    public static class FolderInfo {
        public short beginIndex;
        public short endIndex;
        public byte encType;
        public byte folderNameBuffer[] = new byte[65];


        public FolderInfo(byte[] data, int offset) {
            Log.d(TAG, "RemoteMusicFolderInfo() called with: " + " offset = [" + offset + "]");
            int off = offset;
            beginIndex = BluzCodec.IntCodec.readShort(data, off);
            off += 2;
            endIndex = BluzCodec.IntCodec.readShort(data, off);
            off += 2;
            encType = data[off];
            off += 1;
            System.arraycopy(data, off, folderNameBuffer, 0, 65);
        }

        public static int size() {
            return 70;
        }

        @Override
        public String toString() {
            return " beginIndex :" + beginIndex + " endIndex :" + endIndex + " encType :" + encType + " folderNameBuffer :" + folderNameBuffer;
        }

    }


    public static class FolderStatus {
        public byte maj;
        public byte min;
        public short count;
        public String name;
        public int offset;

        /**
         * arg0 is split into bytes by ByteUtils: the first two become maj and min, and the next
         * two, read as a short, become count. name is built from buffer starting at index 0, and
         * offset comes from the int at buffer index 6, both through ByteUtils helpers. buffer must
         * not be null, since its length is read for the log line.
         */
        public FolderStatus(int arg0, byte[] buffer) {
            byte[] arg0Bytes = ByteUtils.ByteConverter.intToBytes(arg0);
            Log.d(TAG, "RemoteMusicFoldersStatusInfo() called with: " + "arg1 = [" + ByteUtils.toHexString(arg0Bytes, arg0Bytes.length) + "], " + "buffer = [" + ByteUtils.toHexString(buffer, buffer.length) + "]");

            maj = arg0Bytes[0];
            min = arg0Bytes[1];
            count = (ByteUtils.ByteConverter.readShortAt(arg0Bytes, 2));
            name = ByteUtils.toMacString(buffer, 0);
            offset = ByteUtils.ByteConverter.readIntAt(buffer, 6);
        }
    }
    /**
     * A variable-length record: a little-endian int offset and a kind byte, then up to five
     * optional parts. Each part is a flag byte plus a fixed-size byte array and is present only
     * when its bit in the mask is set. Parts always appear in bit order from 0x01000000 up to
     * 0x10000000, and other mask bits are ignored.
     */
    public static class Entry {

        public int offset;
        public byte flags1;
        public byte flags2;
        public byte flags3;
        public byte flags4;
        public byte flags5;

        public byte kind;
        public byte[] part1 = null;
        public byte[] part2 = null;
        public byte[] part3 = null;
        public byte[] part4 = null;
        public byte[] part5 = null;

        /**
         * A part whose bit in fileds is clear takes no bytes and leaves its array null and its
         * flag zero. The part sizes 64, 92, 52, 52 and 52 equal the lengths of MusicEntryRecord's
         * name, title, artist, album and genre arrays.
         */
        public Entry(byte[] buffer, int offset, int fileds) {
            int off = offset;
            this.offset = BluzCodec.IntCodec.readInt(buffer, off);
            off += 4;
            kind = buffer[off++];
            if ((0x01000000 & fileds) != 0) {
                flags1 = buffer[off++];
                part1 = new byte[0x40];
                System.arraycopy(buffer, off, part1, 0, 0x40);
                off += 0x40;
            }
            if ((0x02000000 & fileds) != 0) {
                flags2 = buffer[off++];
                part2 = new byte[0x5c];
                System.arraycopy(buffer, off, part2, 0, 0x5c);
                off += 0x5c;
            }
            if ((0x04000000 & fileds) != 0) {
                flags3 = buffer[off++];
                part3 = new byte[0x34];
                System.arraycopy(buffer, off, part3, 0, 0x34);
                off += 0x34;
            }
            if ((0x08000000 & fileds) != 0) {
                flags4 = buffer[off++];
                part4 = new byte[0x34];
                System.arraycopy(buffer, off, part4, 0, 0x34);
                off += 0x34;
            }
            if ((fileds & 0x10000000) != 0) {
                flags5 = buffer[off++];
                part5 = new byte[0x34];
                // The last part does not advance off, because nothing is read after it.
                System.arraycopy(buffer, off, part5, 0, 0x34);
            }
        }

        /**
         * Must mirror the constructor's reads. With fields 0x03000000 the size is 5 + 65 + 93 =
         * 163, and with all five bits set it is 322.
         */
        public static int sizeFor(int fields) {
            int size = 4 + 1/*type*/;
            if ((fields & 0x01000000) != 0) {
                size += 1 + 0x40;
            }
            if ((fields & 0x02000000) != 0) {
                size += 1 + 0x5c;
            }
            if ((fields & 0x04000000) != 0) {
                size += 1 + 0x34;
            }
            if ((fields & 0x08000000) != 0) {
                size += 1 + 0x34;
            }
            if ((fields & 0x10000000) != 0) {
                size += 1 + 0x34;
            }
            return size;
        }
    }

}
