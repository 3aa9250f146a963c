package com.actions.ibluz.factory;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Device connection over an RFCOMM (SPP) socket of the platform's BluetoothAdapter. The socket's
 * streams are the IBluzIO handed to BluzManager; a read or write failure on them means the device
 * went away and is reported as a disconnection.
 */
class SppBluzDevice implements IBluzDevice {
    private static final String TAG = "SppBluzDevice";
    /**
     * The well-known Serial Port Profile UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // states passed to OnConnectionListener.onConnectionStateChanged
    private static final int SPP_CONNECTED = 11;
    private static final int SPP_CONNECTING = 12;
    private static final int SPP_DISCONNECTED = 13;
    private static final int SPP_FAILURE = 14;

    private final Context context;
    /**
     * Null on hardware without Bluetooth; every use checks it.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * All listener calls are posted here, so they run on the main thread in posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final boolean trackA2dp;
    private BluetoothA2dp a2dp;
    private OnConnectionListener connectionListener;
    private OnDiscoveryListener discoveryListener;
    private String addressPrefix;
    private boolean a2dpMultipleSupport;
    private boolean dataChannelBackgroundSupport;

    private BluetoothSocket socket;
    private BluetoothDevice connectedDevice;
    /**
     * Null whenever socket is. SocketIO compares itself against it to tell the current link from a
     * closed one.
     */
    private SocketIO io;
    // identifies the latest connect; a connect thread whose number is stale keeps no socket
    private int connectGeneration;
    /**
     * Set while a connect is in flight; disconnectDataChanel clears it to cancel that connect.
     */
    private BluetoothDevice connectingDevice;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Registered only once. Broadcasts arriving while no listener is set are dropped.
            if (discoveryListener == null) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                discoveryListener.onDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                discoveryListener.onDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The prefix is compared case-sensitively with the platform's upper-case address.
                if (device != null && (addressPrefix == null || device.getAddress().startsWith(addressPrefix))) {
                    discoveryListener.onFound(device);
                }
            }
        }
    };

    SppBluzDevice(Context context, boolean trackA2dp) {
        this.context = context.getApplicationContext();
        this.trackA2dp = trackA2dp;
        if (trackA2dp && adapter != null) {
            // The proxy arrives asynchronously, so a2dp stays null for a while after construction
            // and getConnectedA2dpDevice returns null until then.
            adapter.getProfileProxy(this.context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    a2dp = (BluetoothA2dp) proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    a2dp = null;
                }
            }, BluetoothProfile.A2DP);
        }
    }

    @Override
    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public boolean enable() {
        return adapter != null && adapter.enable();
    }

    @Override
    public void connect(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        if (adapter != null) {
            // Discovery slows an RFCOMM connect, so it is cancelled first.
            adapter.cancelDiscovery();
        }
        // a connect to the device already linked keeps its link (screens reconnect on resume)
        final int generation;
        synchronized (this) {
            if (socket != null && socket.isConnected() && device.equals(connectedDevice)) {
                return;
            }
            // Raising the number makes any older connect thread close its socket when it finishes.
            generation = ++connectGeneration;
            connectingDevice = device;
        }
        // The previous link is closed without a DISCONNECTED report or onDisconnected. Clearing io
        // also keeps its stream failures from calling lost().
        closeSocket();
        notifyState(device, SPP_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until the link is up or fails, hence the separate thread.
                    s.connect();
                    SocketIO newIo = new SocketIO(device, s.getInputStream(), s.getOutputStream());
                    synchronized (SppBluzDevice.this) {
                        // Checked under the lock, so a connect that was cancelled or superseded
                        // never installs its socket and reports no CONNECTED.
                        if (generation != connectGeneration) {
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                            return;
                        }
                        socket = s;
                        io = newIo;
                        connectedDevice = device;
                        connectingDevice = null;
                    }
                    // The state change is posted before onConnected, so listeners see it first.
                    notifyState(device, SPP_CONNECTED);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onConnected(device);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "connect " + device.getAddress() + " failed: " + e.getMessage());
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Also reported for a failed connect that was already cancelled or superseded.
                    notifyState(device, SPP_FAILURE);
                }
            }
        }).start();
    }

    @Override
    public void disconnect(BluetoothDevice device) {
        // Only the data channel is closed; the A2DP link is left as it is.
        disconnectDataChanel(device);
    }

    @Override
    public void disconnectDataChanel(BluetoothDevice device) {
        BluetoothDevice cancelled = null;
        synchronized (this) {
            // A null device cancels any pending connect. Bumping the generation makes that connect
            // thread discard its socket.
            if (connectingDevice != null && (device == null || device.getAddress().equals(connectingDevice.getAddress()))) {
                connectGeneration++;
                cancelled = connectingDevice;
                connectingDevice = null;
            }
        }
        if (cancelled != null) {
            // the cancelled connect reports no state of its own
            notifyState(cancelled, SPP_DISCONNECTED);
        }
        // Read outside the lock; lost() checks again under it.
        BluetoothDevice current = connectedDevice;
        if (current == null || (device != null && !device.getAddress().equals(current.getAddress()))) {
            return;
        }
        lost(current);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public BluetoothDevice getConnectedA2dpDevice() {
        if (!trackA2dp || a2dp == null) {
            return null;
        }
        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
        if (devices == null || devices.isEmpty()) {
            return null;
        }
        // With multiple A2DP links allowed the one that also carries the data channel wins.
        if (a2dpMultipleSupport && connectedDevice != null) {
            for (BluetoothDevice d : devices) {
                if (d.getAddress().equals(connectedDevice.getAddress())) {
                    return d;
                }
            }
        }
        // Otherwise, or with no match, the first connected A2DP device is returned.
        return devices.get(0);
    }

    @Override
    public IBluzIO getIO() {
        return io;
    }

    @Override
    public void setA2dpMutipleSupport(boolean support) {
        a2dpMultipleSupport = support;
    }

    @Override
    public void setConnectDataChanelBackgroundSupport(boolean support) {
        dataChannelBackgroundSupport = support;
    }

    @Override
    public void setBluetoothAddressPrefix(String prefix) {
        addressPrefix = prefix;
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    @Override
    public void setOnDiscoveryListener(OnDiscoveryListener listener) {
        // The receiver is registered only for the first non-null listener; later calls just swap
        // the listener.
        boolean first = discoveryListener == null;
        discoveryListener = listener;
        if (first && listener != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            context.registerReceiver(discoveryReceiver, filter);
        }
    }

    private void notifyState(final BluetoothDevice device, final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onConnectionStateChanged(device, state);
                }
            }
        });
    }

    /**
     * The fields are cleared under the lock and the socket is closed outside it. Nothing is
     * reported here, so callers report the loss themselves.
     */
    private void closeSocket() {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
            socket = null;
            io = null;
            connectedDevice = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Closes the data channel of device and reports it once as disconnected. */
    private void lost(final BluetoothDevice device) {
        synchronized (this) {
            // Nothing is done when device is no longer the current link, for example after a newer
            // connect.
            if (connectedDevice == null || !connectedDevice.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        closeSocket();
        notifyState(device, SPP_DISCONNECTED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onDisconnected(device);
                }
            }
        });
    }

    /** The socket streams as an IBluzIO; multi-byte values are read big-endian. */
    private class SocketIO implements IBluzIO {
        private final BluetoothDevice device;
        private final InputStream in;
        private final OutputStream out;

        SocketIO(BluetoothDevice device, InputStream in, OutputStream out) {
            this.device = device;
            this.in = in;
            this.out = out;
        }

        private IOException fail(IOException e) {
            // a failure on the streams of a link already closed is not the loss of the current link
            if (io == this) {
                lost(device);
            }
            return e;
        }

        @Override
        public void write(byte[] data) throws IOException {
            try {
                out.write(data);
            } catch (IOException e) {
                throw fail(e);
            }
        }

        @Override
        public void flush() throws IOException {
            try {
                out.flush();
            } catch (IOException e) {
                throw fail(e);
            }
        }

        @Override
        public int read() throws IOException {
            int b;
            try {
                b = in.read();
            } catch (IOException e) {
                throw fail(e);
            }
            if (b < 0) {
                // End of stream counts as losing the link.
                throw fail(new IOException("stream closed"));
            }
            return b;
        }

        @Override
        public short readShort() throws IOException {
            // Java evaluates the operands left to right, so the first byte read is the high one:
            // 0x12, 0x34 gives 0x1234.
            return (short) ((read() << 8) | read());
        }

        @Override
        public int readInt() throws IOException {
            // Bytes 0x00, 0x00, 0x01, 0x00 give 256.
            return (read() << 24) | (read() << 16) | (read() << 8) | read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Blocks until all len bytes have arrived. The result is always len, never a short
            // count.
            for (int i = 0; i < len; i++) {
                b[off + i] = (byte) read();
            }
            return len;
        }
    }
}
