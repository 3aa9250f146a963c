package com.zenvaria.lib.bluetooth.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an F2 or F3 FM-transmitter car charger on its classic-Bluetooth (SPP) data
 * channel. It reads the Bluz frames the app's transport writes (0x01 0xFE, 2 bytes, key
 * big-endian, length little-endian incl. the 16-byte header, two little-endian int arguments,
 * payload) and answers in the same layout without padding. Inside the custom-command frames
 * (key 0x5181 from the app, 0x4181 to the app) it speaks the command frames of
 * BluetoothDeviceCommandManager: 0x0D, total length, device type, group, code, values, 0x0E.
 * It keeps what the commands set (FM power, frequency, presets, settings, mode, volume, serial)
 * so that a query returns it, and reports each setting it is told back to the app. It answers no
 * genuine-device challenge.
 */
public class StandInCharger {
    static final int TYPE_FM_SENDER = 0x03;
    static final int TYPE_ALL = 0xFF;

    private static final int KEY_STATUS = 0x5100;
    private static final int KEY_STATUS_ANSWER = 0x4100;
    private static final int KEY_FEATURE = 0x5102;
    private static final int KEY_FEATURE_ANSWER = 0x4102;
    private static final int KEY_GLOBAL_SET = 0x5300;
    private static final int KEY_MODE = 0x5310;
    private static final int KEY_CUSTOM = 0x5181;
    private static final int KEY_CUSTOM_ANSWER = 0x4181;

    private static final int GROUP_GET = 0x02;
    private static final int GROUP_SET = 0x03;
    private static final int GROUP_REPORT = 0x04;

    public final String name;
    public final String address;

    // device state
    private final int[] version;
    private volatile String serial;
    private volatile int voltage;
    private volatile boolean fmOn = true;
    private volatile int frequency = 88100;
    private final List<Integer> presets = new ArrayList<>();
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private volatile int mode = 0;
    private volatile int volume = 16;
    private volatile boolean usbStick;

    private Link link;

    public StandInCharger(String name, String address, int[] version, String serial, int voltage) {
        this.name = name;
        this.address = address;
        this.version = version;
        this.serial = serial;
        this.voltage = voltage;
        // factory settings: hint sound 1, output sound 1, auto-play 1, key light brightness 3
        settings.put(0x15, new byte[] {1});
        settings.put(0x16, new byte[] {1});
        settings.put(0x17, new byte[] {1});
        settings.put(0x18, new byte[] {3});
    }

    public synchronized int getFrequency() {
        return frequency;
    }

    public synchronized List<Integer> getPresets() {
        return new ArrayList<>(presets);
    }

    public int getMode() {
        return mode;
    }

    public String getSerial() {
        return serial;
    }

    /** The charger runs other firmware (as after an update), for the host's {@code firmware} action. */
    public synchronized void setVersion(int major, int minor, int patch) {
        version[0] = major;
        version[1] = minor;
        version[2] = patch;
    }

    /** A USB stick is put into (or taken out of) the charger's USB port, for the host's {@code usb} action. */
    public void setUsbStick(boolean in) {
        usbStick = in;
    }

    /** What the charger holds now, for the host's {@code state} action. */
    public synchronized String describe() {
        StringBuilder b = new StringBuilder(name + ": fm " + (fmOn ? "on" : "off") + " " + frequency
                + " kHz, presets " + presets + ", mode " + mode + (usbStick ? ", usb stick" : "") + ", volume " + volume + ", settings");
        for (Map.Entry<Integer, byte[]> e : new java.util.TreeMap<>(settings).entrySet()) {
            b.append(' ').append(Integer.toHexString(e.getKey())).append('=').append(java.util.Arrays.toString(e.getValue()));
        }
        return b.toString();
    }

    /** The car's voltage as the charger measures it, in tenths of a volt (reported as is to a voltage query). */
    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    /** Serves one SPP link until the app's side ends or the charger goes away. */
    synchronized void attach(InputStream fromApp, OutputStream toApp) {
        detach();
        link = new Link(fromApp, toApp);
        link.start();
    }

    /** Ends the current link: the app's side sees the end of the stream. */
    synchronized void detach() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    boolean isAttached() {
        return link != null;
    }

    private class Link extends Thread {
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean open = true;

        Link(InputStream in, OutputStream out) {
            super("stand-in " + name);
            setDaemon(true);
            this.in = in;
            this.out = out;
        }

        void close() {
            open = false;
            try {
                out.close();
            } catch (IOException ignored) {
            }
            interrupt();
        }

        @Override
        public void run() {
            try {
                while (open) {
                    readFrame();
                }
            } catch (IOException e) {
                // link ended
            }
        }

        private int readByte() throws IOException {
            int b = in.read();
            if (b < 0) {
                throw new IOException("end of stream");
            }
            return b;
        }

        private void readFrame() throws IOException {
            if (readByte() != 0x01) {
                return;
            }
            if (readByte() != 0xFE) {
                return;
            }
            readByte();
            readByte();
            int key = (readByte() << 8) | readByte();
            int len = readByte() | (readByte() << 8);
            int arg1 = readIntLe();
            int arg2 = readIntLe();
            byte[] payload = new byte[Math.max(0, len - 16)];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) readByte();
            }
            onFrame(key, arg1, arg2, payload);
        }

        private int readIntLe() throws IOException {
            return readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
        }

        private void send(int key, int arg1, int arg2, byte[] payload) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int len = 16 + payload.length;
            b.write(0x01);
            b.write(0xFE);
            b.write(0);
            b.write(0);
            b.write((key >> 8) & 0xFF);
            b.write(key & 0xFF);
            b.write(len & 0xFF);
            b.write((len >> 8) & 0xFF);
            writeIntLe(b, arg1);
            writeIntLe(b, arg2);
            b.write(payload);
            synchronized (out) {
                out.write(b.toByteArray());
                out.flush();
            }
        }

        private void writeIntLe(ByteArrayOutputStream b, int v) {
            b.write(v & 0xFF);
            b.write((v >> 8) & 0xFF);
            b.write((v >> 16) & 0xFF);
            b.write((v >> 24) & 0xFF);
        }

        private void onFrame(int key, int arg1, int arg2, byte[] payload) throws IOException {
            switch (key) {
                case KEY_FEATURE:
                    // no optional features (no music folders on this charger)
                    send(KEY_FEATURE_ANSWER, 0, 0, new byte[0]);
                    break;
                case KEY_STATUS:
                    send(KEY_STATUS_ANSWER, 0, 0, status());
                    break;
                case KEY_MODE:
                    mode = arg2;
                    break;
                case KEY_GLOBAL_SET:
                    if (arg1 == 1) {
                        volume = arg2;
                    }
                    break;
                case KEY_CUSTOM:
                    // the command frame carries its own length; the transport pads after it
                    if (payload.length >= 6 && payload[0] == 0x0D && (payload[1] & 0xFF) <= payload.length
                            && payload[(payload[1] & 0xFF) - 1] == 0x0E) {
                        byte[] frame = new byte[payload[1] & 0xFF];
                        System.arraycopy(payload, 0, frame, 0, frame.length);
                        for (byte[] answer : onCommand(frame)) {
                            send(KEY_CUSTOM_ANSWER, 0, 0, answer);
                        }
                    }
                    break;
                default:
                    byte[][] answer = onOta(key, payload);
                    if (answer != null) {
                        send(((answer[0][0] & 0xFF) << 8) | (answer[0][1] & 0xFF), 0, 0, answer[1]);
                    }
                    if (rebooting) {
                        rebooting = false;
                        // the charger takes a moment to restart before its link drops
                        try {
                            Thread.sleep(REBOOT_MS);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        detach();
                    }
                    break;
            }
        }
    }

    // Firmware update (the chip vendor's OTA frames, see OTAUpdater): the handshake carries the
    // part table (id, sectors, address, 16-bit checksum per part), then the app sends the part's
    // 512-byte sectors one by one, each led by its own checksum and index, and asks for the state
    // after each. A sector with a wrong checksum is asked for again; at the end the checksum of
    // each part's sectors must match the table, else the update fails. On the reboot command the
    // charger runs the new firmware: its version is taken from the first three bytes of the first
    // part, and it drops the link as a rebooting charger does.
    private static final int OTA_VERSION = 0x5170;
    private static final int OTA_STATE = 0x5171;
    private static final int OTA_SHAKE_STATE = 0x5172;
    private static final int OTA_SHAKE = 0x5370;
    private static final int OTA_DATA = 0x5371;
    private static final int OTA_REBOOT = 0x5372;
    private static final int OTA_FINISH = 0x5374;

    private final List<byte[]> otaTable = new ArrayList<>();
    private final Map<Integer, ByteArrayOutputStream> otaParts = new HashMap<>();
    private int otaPart = -1;
    private int otaNext;
    private int otaShakeState = 2;
    private int otaResult = -1;
    private volatile boolean rebooting;
    private static final long REBOOT_MS = 1000;

    /** The answer to an OTA frame as {key bytes, payload}, or null. */
    synchronized byte[][] onOta(int key, byte[] p) {
        switch (key) {
            case OTA_VERSION: {
                byte[] a = new byte[16];
                byte[] v = (version[0] + "" + version[1] + "" + version[2]).getBytes();
                System.arraycopy(v, 0, a, 4, Math.min(4, v.length));
                System.arraycopy(name.getBytes(), 0, a, 8, Math.min(8, name.length()));
                return answer(0x4170, a);
            }
            case OTA_SHAKE: {
                int partId = p[18];
                if (partId == -1) {
                    otaTable.clear();
                    otaParts.clear();
                    otaResult = -1;
                    otaShakeState = 2;
                    int count = p[20] & 0xFF;
                    for (int i = 0; i < count; i++) {
                        byte[] entry = new byte[10];
                        System.arraycopy(p, 22 + i * 10, entry, 0, 10);
                        otaTable.add(entry);
                    }
                    partId = otaTable.isEmpty() ? 0 : otaTable.get(0)[1];
                } else if (otaPart != -1 && !partChecks(otaPart)) {
                    otaShakeState = 6;
                }
                otaPart = partId;
                otaNext = 0;
                otaParts.put(partId, new ByteArrayOutputStream());
                return null;
            }
            case OTA_SHAKE_STATE:
                return answer(0x4172, new byte[] {(byte) otaShakeState, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            case OTA_DATA: {
                int index = (p[2] & 0xFF) | ((p[3] & 0xFF) << 8);
                if (p.length >= 516 && index == otaNext && sum(p, 2, 512) == (short) ((p[0] & 0xFF) | (p[1] << 8))) {
                    otaParts.get(otaPart).write(p, 4, 512);
                    otaNext++;
                }
                return null;
            }
            case OTA_FINISH: {
                boolean good = true;
                for (byte[] entry : otaTable) {
                    good &= partChecks(entry[1]);
                }
                otaResult = good ? 2 : 3;
                return null;
            }
            case OTA_STATE: {
                byte[] a = new byte[12];
                int done = otaResult != -1 ? Math.max(0, otaNext - 1) : otaNext == 0 ? 0 : otaNext - 1;
                a[8] = (byte) done;
                a[9] = (byte) (done >> 8);
                a[10] = (byte) otaPart;
                a[11] = (byte) (otaResult != -1 ? otaResult : otaNext == 0 ? 0 : 1);
                return answer(0x4171, a);
            }
            case OTA_REBOOT:
                if (otaResult == 2 && !otaTable.isEmpty()) {
                    byte[] first = otaParts.get((int) otaTable.get(0)[1]).toByteArray();
                    version[0] = first[0];
                    version[1] = first[1];
                    version[2] = first[2];
                    rebooting = true;
                }
                return null;
            default:
                return null;
        }
    }

    /** Whether the sectors received for a part add up to the checksum of the part table. */
    private boolean partChecks(int partId) {
        for (byte[] entry : otaTable) {
            if (entry[1] == partId) {
                ByteArrayOutputStream got = otaParts.get(partId);
                byte[] data = got == null ? new byte[0] : got.toByteArray();
                int sectors = (entry[2] & 0xFF) | ((entry[3] & 0xFF) << 8);
                short want = (short) ((entry[8] & 0xFF) | (entry[9] << 8));
                return data.length / 512 <= sectors && sum(data, 0, data.length) == want;
            }
        }
        return false;
    }

    /** Sum of little-endian 16-bit words, as the OTA checksums are made. */
    private static short sum(byte[] b, int off, int len) {
        int s = 0;
        for (int i = off; i + 1 < off + len; i += 2) {
            s += (short) ((b[i] & 0xFF) | (b[i + 1] << 8));
        }
        return (short) s;
    }

    private static byte[][] answer(int key, byte[] payload) {
        return new byte[][] {{(byte) (key >> 8), (byte) key}, payload};
    }

    /** Global status block in the layout BluzPacket.GlobalStatus reads. */
    private byte[] status() {
        byte[] s = new byte[24];
        s[1] = (byte) (usbStick ? 1 : 0); // USB host state
        s[2] = (byte) volume;
        s[12] = 31; // maximum volume
        s[13] = (byte) mode;
        return s;
    }

    /** Answers to one command frame of the app (possibly none). */
    synchronized List<byte[]> onCommand(byte[] f) {
        List<byte[]> answers = new ArrayList<>();
        int type = f[2] & 0xFF;
        int group = f[3] & 0xFF;
        int code = f[4] & 0xFF;
        byte[] values = new byte[f.length - 6];
        System.arraycopy(f, 5, values, 0, values.length);
        if (type == TYPE_FM_SENDER) {
            onFmCommand(group, code, values, answers);
        } else if (type == TYPE_ALL) {
            onCommonCommand(group, code, values, answers);
        }
        return answers;
    }

    private void onFmCommand(int group, int code, byte[] values, List<byte[]> answers) {
        if (group == GROUP_GET) {
            switch (code) {
                case 0x01:
                    answers.add(frame(TYPE_FM_SENDER, GROUP_GET, 0x01, versionBytes()));
                    break;
                case 0x02:
                    answers.add(frame(TYPE_FM_SENDER, GROUP_GET, 0x02, concat(intBytes(87500), intBytes(108000))));
                    break;
                case 0x03:
                    answers.add(frame(TYPE_FM_SENDER, GROUP_GET, 0x03, powerAndFrequency()));
                    break;
                default:
                    byte[] stored = settings.get(0x300 | code);
                    if (stored != null) {
                        answers.add(frame(TYPE_FM_SENDER, GROUP_GET, code, stored));
                    }
                    break;
            }
        } else if (group == GROUP_SET) {
            switch (code) {
                case 0x01:
                    if (values.length == 1) {
                        fmOn = values[0] == 0x01;
                        answers.add(frame(TYPE_FM_SENDER, GROUP_REPORT, 0x01, powerAndFrequency()));
                    }
                    break;
                case 0x02:
                    if (values.length == 4) {
                        frequency = toInt(values);
                        answers.add(frame(TYPE_FM_SENDER, GROUP_REPORT, 0x01, powerAndFrequency()));
                    }
                    break;
                default:
                    settings.put(0x300 | code, values);
                    if (values.length == 1) {
                        answers.add(frame(TYPE_FM_SENDER, GROUP_REPORT, code, values));
                    }
                    break;
            }
        }
    }

    private void onCommonCommand(int group, int code, byte[] values, List<byte[]> answers) {
        if (group == GROUP_GET) {
            switch (code) {
                case 0x01:
                    answers.add(frame(TYPE_FM_SENDER, GROUP_GET, 0x01, versionBytes()));
                    break;
                case 0x07:
                    answers.add(frame(TYPE_ALL, GROUP_GET, 0x07, new byte[] {(byte) (voltage >> 8), (byte) voltage}));
                    break;
                case 0x0B:
                    // no renaming, offline alarm or fan
                    answers.add(frame(TYPE_ALL, GROUP_GET, 0x0B, new byte[] {0, 0}));
                    break;
                case 0x13:
                    answers.add(frame(TYPE_ALL, GROUP_GET, 0x13, serial.getBytes()));
                    break;
                default:
                    byte[] stored = settings.get(code);
                    if (stored != null) {
                        answers.add(frame(TYPE_ALL, GROUP_GET, code, stored));
                    }
                    break;
            }
        } else if (group == GROUP_SET) {
            switch (code) {
                case 0x0F:
                    // FM presets: 1 adds, 2 deletes, then the frequency
                    if (values.length == 5) {
                        Integer f = toInt(new byte[] {values[1], values[2], values[3], values[4]});
                        if (values[0] == 0x01 && !presets.contains(f)) {
                            presets.add(f);
                        } else if (values[0] == 0x02) {
                            presets.remove(f);
                        }
                        answers.add(frame(TYPE_ALL, GROUP_REPORT, 0x0F,
                                concat(new byte[] {values[0], (byte) presets.size()}, intBytes(f))));
                    }
                    break;
                case 0x13:
                    serial = new String(values);
                    break;
                default:
                    settings.put(code, values);
                    if (values.length == 1) {
                        answers.add(frame(TYPE_ALL, GROUP_REPORT, code, values));
                    }
                    break;
            }
        }
    }

    private byte[] versionBytes() {
        return new byte[] {(byte) version[0], (byte) version[1], (byte) version[2]};
    }

    private byte[] powerAndFrequency() {
        return concat(new byte[] {(byte) (fmOn ? 0x01 : 0x02)}, intBytes(frequency));
    }

    static byte[] frame(int type, int group, int code, byte[] values) {
        byte[] f = new byte[6 + values.length];
        f[0] = 0x0D;
        f[1] = (byte) f.length;
        f[2] = (byte) type;
        f[3] = (byte) group;
        f[4] = (byte) code;
        System.arraycopy(values, 0, f, 5, values.length);
        f[f.length - 1] = 0x0E;
        return f;
    }

    private static byte[] intBytes(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static int toInt(byte[] b) {
        int v = 0;
        for (byte x : b) {
            v = (v << 8) | (x & 0xFF);
        }
        return v;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
