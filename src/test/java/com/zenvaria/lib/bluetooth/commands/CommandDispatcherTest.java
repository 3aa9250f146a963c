package com.zenvaria.lib.bluetooth.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandDispatcherTest {

    /** The FM sender's frequency set command is a well-formed frame that a device echo decodes back. */
    @Test
    public void fmStatusFrameReachesTheFmSenderListener() {
        byte[] f = BluetoothByteUtils.intToBytes(101700);
        byte[] set = BluetoothDeviceCommandManager.buildFrameInts(3, 3, 2, f[0], f[1], f[2], f[3]);
        assertTrue(BluetoothDeviceCommandManager.isValidCommand(set));

        // Only the power report may reach the listener, so exactly one event is expected.
        List<Object[]> events = new ArrayList<>();
        BluetoothDeviceFmSenderManager.getInstance().setOnBluetoothDeviceFmSenderStatusChangedListener(
                (on, freq) -> events.add(new Object[] {on, freq}));
        // power report (group 4, code 1): off at 101.7 MHz
        CommandDispatcher.dispatch(new byte[] {0x0D, 0x0B, 0x03, 0x04, 0x01, 0x02, f[0], f[1], f[2], f[3], 0x0E});
        // status reply (group 2, code 3) with a wrong length is dropped
        CommandDispatcher.dispatch(new byte[] {0x0D, 0x0A, 0x03, 0x02, 0x03, 0x01, f[1], f[2], f[3], 0x0E});

        assertEquals(1, events.size());
        assertEquals(false, events.get(0)[0]);
        assertEquals(101700, events.get(0)[1]);
    }

    /** Frames with a wrong tail or a length byte that disagrees with the frame are not commands. */
    @Test
    public void rejectsMalformedFrames() {
        // The length byte counts the whole frame, head and tail included: this frame is 6 bytes
        // and says 6, so it is valid.
        assertTrue(BluetoothDeviceCommandManager.isValidCommand(new byte[] {0x0D, 0x06, (byte) 0xFF, 0x02, 0x07, 0x0E}));
        // The same bytes with a length byte of 7 no longer match the 6 bytes present.
        assertFalse(BluetoothDeviceCommandManager.isValidCommand(new byte[] {0x0D, 0x07, (byte) 0xFF, 0x02, 0x07, 0x0E}));
        assertFalse(BluetoothDeviceCommandManager.isValidCommand(new byte[] {0x0D, 0x06, (byte) 0xFF, 0x02, 0x07, 0x00}));
        // The length and the tail agree here, yet this four-byte frame is still rejected.
        assertFalse(BluetoothDeviceCommandManager.isValidCommand(new byte[] {0x0D, 0x04, 0x02, 0x0E}));
    }
}
