/*
 * Reads a connected charger's configuration over BLE and spreads the results through device
 * preferences and EventBus. On each connection the state listener first subscribes a receiver on
 * one characteristic, then writes a burst of request commands on another characteristic of the
 * same service. Each reply is routed by its first byte to a parser that stores the value, posts a
 * UI event after an 800 ms delay and sets one bit in processIndex. When all five bits are set the
 * receiver drops itself. Once SN, firmware and hardware are all known, an AllChargerConfigRead
 * event is posted.
 */
package com.nortetia.roav.spectrum.f3interaction;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.Foreground;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.bluetooth.util.BytesReceiver;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3component.InteractionInstaller;
import com.nortetia.roav.spectrum.f3ui.setting.FrameVersionChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtil;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageChangeVo;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageListChangeVo;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.ui.findcar.FindCarUtils;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.utils.storage.SPHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class F3AutoReadConfigInstaller implements InteractionInstaller {

    private static final String TAG = "F3AutoReadConfigInstaller";
    private BLEConnManager bleConnManager;

    /**
     * The first byte of each request is a command id, and replies echo it in their first byte:
     * 0x00 phone type, 0x01 battery voltage, 0x02 engine voltage, 0x08 firmware, 0x04 SN, 0x20
     * hardware.
     */
    private byte[] phoneTypeRequestBytes = new byte[]{0x0, 0x0, 0x1, 0x0};
    private byte[] batteryVoltageRequestBytes = new byte[]{0x1, 0x0, 0x0, 0x0};
    private byte[] engineVoltageRequestBytes = new byte[]{0x2, 0x0, 0x0, 0x0};
    private byte[] frameVersionRequestBytes = new byte[]{0x8, 0x0, 0x0, 0x0};
    private byte[] snRequestBytes = new byte[]{0x4, 0x0, 0x0, 0x0};
    private byte[] hardwareVersion = new byte[]{0x20, 0x0, 0x0, 0x0};
    private byte[] appDeviceType = new byte[]{0x0,0x0,0x0,0x0};

    private String newDeviceSN;
    /**
     * Bit set of replies handled on the current connection: 1 voltage, 2 firmware, 4 SN, 8
     * hardware, 0x10 phone type. A value of 0x1f means all five have arrived.
     */
    int processIndex = 0;
    private String firmVersionStr;
    /**
     * Lets the first valid voltage reading win, so a later battery or engine reply on the same
     * connection is ignored. It is reset in buildReceiveCommunication.
     */
    private boolean hasProcessVoltageData;
    private String hardWare;
    /**
     * Guards the 0x20 hardware reply so that only the first one per connection is parsed.
     */
    private boolean hasProcessFrameVersion = false;
    private Context mContext;

    private BLECommunicator mBLEReceiverCommunicator;
    private ChargerConfigReceiver chargerConfigReceiver;

    /**
     * Main-looper handler used for the delayed EventBus posts and for dropping the receiver
     * outside its own callback.
     */
    private final Handler handler;

    public F3AutoReadConfigInstaller(Context context) {
        // mContext is taken from ContextUtils, and showBadVoltageNotification later casts it to
        // Application.
        mContext = ContextUtils.getInstance().getContext();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void install() {
        bleConnManager = BLEConnManager.getInstance();
        // With no manager, nothing is registered; uninstall then also returns early because
        // bleConnManager stays null.
        if (bleConnManager == null) {
            return;
        }
        bleConnManager.registerBLEStateListener(listener);
    }

    @Override
    public void uninstall() {
        if (bleConnManager == null) {
            return;
        }

        bleConnManager.unRegisterBLEStateListener(listener);
        // The receiver exists only after a connection has built it.
        if (mBLEReceiverCommunicator != null) {
            mBLEReceiverCommunicator.drop(chargerConfigReceiver);
        }
    }

    private BLEStateListener listener = new BLEStateListener() {

        @Override
        public void onServiceConnected() {
        }

        @Override
        public void onConnecting(BluetoothDevice bluetoothDevice) {
        }

        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {
            EventBus.getDefault().post(new ChargingStateChangeVo(true));
            // The receiver is subscribed before any request is written, so early replies have
            // somewhere to land.
            buildReceiveCommunication();
            sendConfigRequest();
        }

        @Override
        public void onDisconnecting(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {

            // Unsubscribes the reply receiver so it does not stay registered while no device is
            // connected.
            if (mBLEReceiverCommunicator != null) {
                mBLEReceiverCommunicator.drop(chargerConfigReceiver);
            }
        }
    };

    private void sendConfigRequest() {
        // Clears the three values checkUpdate waits for, plus the progress bits, so a new
        // connection cannot complete with results from an earlier one.
        firmVersionStr = null;
        newDeviceSN = null;
        hardWare = null;
        processIndex = 0;
        // Same service as the receiving side, but this characteristic is used only for writing
        // requests.
        final BLECommunicator communicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023"
                , "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
        communicator.sendBytes(phoneTypeRequestBytes);
        communicator.sendBytes(batteryVoltageRequestBytes);
        communicator.sendBytes(frameVersionRequestBytes);
        // SN and hardware requests go through sendString, while the other requests go through
        // sendBytes.
        communicator.sendString(new String(snRequestBytes));
        communicator.sendBytes(appDeviceType);

        // read hardwareVersion.
        final String hasReadHardware = getDeviceHelper().getString("deviceHardWare");
        // The hardware version is requested only if none is stored yet. On later connections
        // the stored value is used, as if the hardware reply had arrived.
        if (hasReadHardware == null) {
            communicator.sendString(new String(hardwareVersion));
        } else {
            hardWare = hasReadHardware;
            // Marks the hardware bit as already done. For example, after the stored value is
            // reused, processIndex starts at 8 and the five replies only need to add 1, 2, 4 and
            // 0x10 to reach 0x1f.
            processIndex |= 8;
            AppLogs.d(TAG,"hasReadHardware:"+hasReadHardware);
        }

        AppLogs.d("MISS","sendConfigRequest");
    }


    public void buildReceiveCommunication() {
        hasProcessFrameVersion = false;
        hasProcessVoltageData = false;
        mBLEReceiverCommunicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023"
                , "8ac32d3f-5cb9-4d44-bec2-ee689169f626");
        chargerConfigReceiver = new ChargerConfigReceiver();
        mBLEReceiverCommunicator.receiveBytes(chargerConfigReceiver);
    }

    private void checkUpdate() {
        // Called after each firmware, SN and hardware reply. Every such call made after all three
        // are set posts another event.
        if (newDeviceSN != null && firmVersionStr != null && hardWare != null) {
            AppLogs.d(TAG,"all AllChargerConfigRead ");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AllChargerConfigRead());
                }
            },800);
        }
    }

    private class ChargerConfigReceiver extends BytesReceiver {

        @Override
        public void onReceive(byte[] message) {
            if (message[0] == (byte) 0x01) {
                processVoltageData(message, 0);
            } else if (message[0] == (byte) 0x08) {
                processFrameVersionData(message);
                checkUpdate();
            } else if (message[0] == (byte) 0x04) {
                processSNData(message);
                checkUpdate();
            } else if (message[0] == (byte) 0x02) {
                processVoltageData(message, 1);
            } else if (message[0] == (byte) 0x20 && !hasProcessFrameVersion) {
                hasProcessFrameVersion = true;
                processHardwareData(message);
                checkUpdate();
            } else if (message[0] == 0x0) { // ibeacon type command.
                processPhoneType(message);
            }

            AppLogs.d("MISS","processIndex "+processIndex);
            if(processIndex == 0x1f){
                // The drop is posted to the main handler instead of being done inside this
                // receiver's own callback.
                handler.post(() -> {
                    mBLEReceiverCommunicator.drop(this);
                });
            }
        }
    }


    private void processPhoneType(byte[] message) {
        //请注意没有校验.
        int ibeaconMajor = (message[1] <<8 ) & 0xff00;
        ibeaconMajor  |= (int) (message[2] & 0xff);
        DeviceSpUtil.getDeviceHelper(mContext)
                    .putInt("IbeaconMajor",ibeaconMajor)
                .commit();

        AppLogs.d(TAG,"processPhoneType:"+ibeaconMajor);
        processIndex |=0x10;
    }

    private void processHardwareData(byte[] message) {
        // Two single-byte characters, so bytes 'A' and '3' give "A3".
        hardWare = (char) message[1] + "" + (char) message[2];
        AppLogs.d(TAG,"processHardwareData hardWare:"+hardWare);
        getDeviceHelper().putString("deviceHardWare", hardWare).commit();
        processIndex |=8;
    }

    private void processFrameVersionData(byte[] message) {
        // Bytes 1 to 5 are decoded with the platform default charset, so the reply must be at
        // least 6 bytes long.
        firmVersionStr = new String(message, 1, 5);
        AppLogs.d("MISS","firmVersionStr:"+firmVersionStr);
        getDeviceHelper().putString("firmware_version", firmVersionStr).commit();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new FrameVersionChangeVo(firmVersionStr));
                                }
                            }
                ,800
        );
        processIndex |=2;
    }

    private void processSNData(byte[] message) {
        newDeviceSN = getDeviceSNFromArray(message);
        AppLogs.d(TAG, "newDeviceSN=" + newDeviceSN);
        Log.d("MISS", " processSNData ------ " + newDeviceSN);
        // The SN is saved only when the decoded string is not empty, but the SN bit is set either
        // way.
        if (!newDeviceSN.isEmpty()) {
            getDeviceHelper().putString("f3_device_sn", newDeviceSN).commit();
        }
        processIndex |=4;
    }

    private String getDeviceSNFromArray(byte[] array) {
        StringBuilder builder = new StringBuilder();

        // Takes bytes 1 to 16, one char per byte, so the result always has 16 characters. A reply
        // shorter than 17 bytes throws.
        for (int i = 1; i < 17; i++)
            builder.append((char) array[i]);

        return builder.toString();
    }

    private SPHelper getDeviceHelper() {
        return DeviceSpUtil.getDeviceHelper(mContext);
    }

    private void showBadVoltageNotification(float voltage) {
        // No notification is shown while the app is in the foreground, nor for device names
        // starting with SPECTRUMLITE.
        if (Foreground.get((Application) mContext).isForeground()) return;

        if (CommonPreferenceUtil.getIntance(mContext).getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            return;
        }
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.putExtra("pageIndex", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isFromBadVoltage", true);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 and its
        // extras.
        PendingIntent pi = PendingIntentSafe.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String timeHHmm = FindCarUtils.getHHMM(System.currentTimeMillis());
        String minutesAgo = String.format(mContext.getString(R.string.voltage_too_low), timeHHmm);
        String text = minutesAgo;
        // The voltage is prefixed to the formatted time message, e.g. "11.2 " followed by the
        // text.
        text = voltage + " " + text;
        UiUtils.showNotification(3, "RoavAutoRecordVoltage", mContext.getString(R.string.battery_low_warn), text
                , pi, true);
    }

    private void processVoltageData(byte[] message, int voltageType) {
        // Once a valid voltage is handled, later voltage replies on this connection are ignored.
        if (hasProcessVoltageData) return;
        int b = message[1] & 0xff;
        int s = message[2] & 0xff;
        float voltage = 0;
        try {
            // Byte 1 is the integer part and byte 2 the hundredths. For example, 12 and 6 give
            // "12.06", which parses to 12.06. If parsing fails, voltage stays 0.
            voltage = Float.parseFloat(String.format("%02d.%02d", b, s));
        } catch (Exception e) {
        }

        Float floatVoltage = Float.valueOf(voltage);

        // Rounds to one decimal: 12.06 * 10 = 120.6, which rounds to 121, and 121 / 10 = 12.1.
        floatVoltage = Math.round(floatVoltage * 10) / 10f;

        // A reading equal to VALID_VOLTAGE counts as no reading. For the battery type (0) it
        // triggers an engine-voltage request, whose 0x02 reply comes back here with type 1.
        if (floatVoltage.equals(VoltageEntity.VALID_VOLTAGE)) {
            AppLogs.i(TAG, "no get battery voltage");
            if (voltageType == 0) {
                requestEnergyVoltage();
            }
        } else {
            AppLogs.i(TAG, "voltage = " + voltage + "floatVoltage:" + floatVoltage);
            updateVoltage(getVoltageEntity(floatVoltage, voltageType));
            getDeviceHelper().putFloat("latestVoltage", floatVoltage)
                    .putInt("lastVoltageType", voltageType).commit();
            if (VoltageUtil.isBadState(floatVoltage, voltageType)) {
                showBadVoltageNotification(floatVoltage);
            }
            // Only a real reading sets the voltage bit, so an unusable battery reply leaves bit 1
            // open for the engine reply.
            hasProcessVoltageData = true;
            processIndex |=1;
        }
    }

    private void requestEnergyVoltage() {
        BLECommunicator communicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023"
                , "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
        communicator.sendBytes(engineVoltageRequestBytes);
    }

    private void updateVoltage(VoltageEntity voltageEntity) {
        // The single-reading event and the saved list event are both delayed 800 ms on the main
        // handler.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new VoltageChangeVo(voltageEntity));
                                }
                            }
                ,800);
        VoltageUtil.saveOrUpdateVoltage(voltageEntity).subscribe(new Observer<List<VoltageEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<VoltageEntity> voltageEntities) {
                AppLogs.d(TAG, "updateVoltage");
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new VoltageListChangeVo(voltageEntities));
                                        }
                                    }
                        ,800);
            }

            @Override
            public void onError(Throwable e) {
                // A failed save is only logged, so no list event is posted.
                AppLogs.d(TAG, "failed to updateVoltage " + e.getStackTrace());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private VoltageEntity getVoltageEntity(Float voltage, int type) {
        // Tags the reading with the connected device's address, so it needs a connected device at
        // that moment.
        VoltageEntity voltageEntity = new VoltageEntity.Builder().time(GraphUtils.getTimeInMill())
                .voltage(voltage)
                .voltageType(type)
                .adviceAddress(bleConnManager.getConnectedDevice().getAddress())
                .batteryState(VoltageUtil.getVoltageState(voltage, type)).build();
        return voltageEntity;
    }
}
