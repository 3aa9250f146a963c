package com.zenvaria.app.roav.fmplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.adapt.level.FileHelp;
import com.nortetia.roav.base.ui.BaseApplication;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.utils.other.ContextUtils;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The Application: sets up what the screens, services and singletons expect to be there before
 * any of them runs (shared/gaps/program.md section 1.3).
 */
public class CustomApplication extends BaseApplication {
    private static final String[][] CHANNELS = {
            {"roavcharger", "Roav charger"},
            {"RoavAlert", "Alerts"},
            {"RoavAutoRecordParked", "Parking spot"},
            {"RoavAutoRecordVoltage", "Battery voltage"},
    };

    private static CustomApplication instance;

    public static CustomApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    @Override
    protected void init() {
        instance = this;
        ContextUtils.getInstance().init(this);
        Foreground.init(this);
        CheckPermission.setApplicationContext(this);
        FileHelp.init(this);
        createNotificationChannels();
        initRouter();
        if (CheckPermission.checkBlueConnectPermission()) {
            onGetPermission();
        }
    }

    /** ARouter finds its route tables by scanning the installed package; it is also handed them here. */
    private void initRouter() {
        ARouter.init(this);
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = getSystemService(NotificationManager.class);
        for (String[] channel : CHANNELS) {
            manager.createNotificationChannel(new NotificationChannel(channel[0], channel[1], NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Called once the Bluetooth permissions are granted. */
    public void onGetPermission() {
        initBluetoothManager();
    }

    /** Builds the classic-Bluetooth manager and hands it to the screens. */
    public void initBluetoothManager() {
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(this)
                .setDeviceType(BluetoothDeviceCommandProtocol.DeviceType.FM_SENDER)
                .setConnectionType(BluetoothDeviceManager.ConnectionType.DEFAULT)
                .build();
        BluetoothTransferUtils.getInstance().setBluetoothDeviceManager(manager);
    }
}
