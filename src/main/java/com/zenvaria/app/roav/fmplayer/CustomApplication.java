package com.zenvaria.app.roav.fmplayer;

import android.app.NotificationChannel;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.adapt.level.FileHelp;
import androidx.core.content.ContextCompat;

import com.nortetia.roav.base.ui.BaseApplication;
import com.nortetia.roav.bluetooth.ble.BLECommandConfig;
import com.nortetia.roav.bluetooth.ble.BLEConnConfig;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.location.output.notification.LocationNotificationParams;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.spectrum.ChargeInitManager;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.tracker.Tracker;
import com.zenvaria.app.roav.fmplayer.receiver.BluetoothStateChangeReceiver;
import com.zenvaria.app.roav.fmplayer.service.BluetoothStateService;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.utils.other.ContextUtils;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The Application: sets up what the screens, services and singletons expect to be there before
 * any of them runs (shared/gaps/program.md section 1.3).
 */
public class CustomApplication extends BaseApplication {
    /**
     * Pairs of channel id and user-visible name; "RoavAutoRecordParked" is also named in
     * initLocationNotification and must stay in step with it.
     */
    private static final String[][] CHANNELS = {
            {"roavcharger", "Roav charger"},
            {"RoavAlert", "Alerts"},
            {"RoavAutoRecordParked", "Parking spot"},
            {"RoavAutoRecordVoltage", "Battery voltage"},
    };

    /** The Spectrum/Halo charger's GATT service, its write and its notify characteristics. */
    private static final String CHARGER_SERVICE = "2c7e8251-2877-41c3-b46e-cf057c562023";
    private static final String CHARGER_WRITE = "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a";
    private static final String CHARGER_NOTIFY = "8ac32d3f-5cb9-4d44-bec2-ee689169f626";

    private static CustomApplication instance;

    public static CustomApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    @Override
    protected void init() {
        // Set before anything else, so code started from init can already reach getInstance().
        instance = this;
        ContextUtils.getInstance().init(this);
        Foreground.init(this);
        CheckPermission.setApplicationContext(this);
        FileHelp.init(this);
        Tracker.init(this);
        ReviewManager.setContext(this);
        // Channels are created before the location notification settings that name one of them.
        createNotificationChannels();
        initLocationNotification();
        initRouter();
        registerReceiver(new BluetoothStateChangeReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // If permission is already granted, the Bluetooth stack starts now; otherwise a screen
        // calls onGetPermission after the grant, as DeviceConnectActivity does.
        if (CheckPermission.checkBlueConnectPermission()) {
            onGetPermission();
        }
    }

    /**
     * ARouter finds its route tables by scanning the installed package, which this host can't;
     * while the app's version is unchanged it reads their names from its route cache, which is
     * given them here: the app's route root and ARouter's own (its interceptor service).
     */
    private void initRouter() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Set<String> tables = new HashSet<>();
            // This gives names such as "com.alibaba.android.arouter.routes.ARouter$$Root$$app".
            for (String table : new String[]{"Root$$app", "Root$$arouterapi", "Providers$$arouterapi"}) {
                tables.add("com.alibaba.android.arouter.routes.ARouter$$" + table);
            }
            // The current version name and code are written with the table names, so ARouter takes
            // the cache as up to date.
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", tables)
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .apply();
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is treated as fatal.
            throw new IllegalStateException(e);
        }
        // Must come after the cache write, since init reads the cache.
        ARouter.init(this);
    }

    private void createNotificationChannels() {
        // Notification channels exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = getSystemService(NotificationManager.class);
        for (String[] channel : CHANNELS) {
            // Creating a channel that already exists keeps the user's settings for it, so
            // repeating this on every start is harmless.
            manager.createNotificationChannel(new NotificationChannel(channel[0], channel[1], NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Called once the Bluetooth permissions are granted. */
    public void onGetPermission() {
        initBluetoothManager();
        F2BluetoothStateManager.getInstance(this);
        F3BluetoothStateManager.getInstance(this);
        // Each command is 4 bytes; heartbeat and disconnect start with ASCII 'A' (0x41) and 'D'
        // (0x44). The address is the one DeviceConnectActivity saves for a Spectrum/Halo/Lite.
        BLEConnManager.getInstance().init(this, new BLEConnConfig.Builder()
                        .handShakeCommand(chargerCommand(new byte[]{0, 0, 1, 0}))
                        .hearBeatCommand(chargerCommand(new byte[]{'A', 0, 0, 0}))
                        .disConnectCommand(chargerCommand(new byte[]{'D', 0, 0, 0}))
                        .build(),
                SPHelper.get(this, "f4-app").getString("remote_device_address"));
        ChargeInitManager.getInstance().install(this);
        // On Android 8+ this is a foreground start; before that, ContextCompat falls back to
        // startService.
        ContextCompat.startForegroundService(this, new Intent(this, BluetoothStateService.class));
    }

    /**
     * Commands go out on the write characteristic and replies arrive on the notify characteristic,
     * both in the one charger service.
     */
    private static BLECommandConfig chargerCommand(byte[] command) {
        return new BLECommandConfig.Builder().sendService(CHARGER_SERVICE).sendCharacter(CHARGER_WRITE)
                .receiveService(CHARGER_SERVICE).receiveCharacter(CHARGER_NOTIFY).sendCommand(command).build();
    }

    /** The location service's foreground notification. */
    private void initLocationNotification() {
        LocationNotificationParams.packageName = getPackageName();
        // The id and name must match a CHANNELS entry.
        LocationNotificationParams.channelId = "RoavAutoRecordParked";
        LocationNotificationParams.channelName = "Parking spot";
        LocationNotificationParams.notificationTitle = getString(R.string.app_name);
        LocationNotificationParams.notificationText = getString(R.string.location_notification_text);
        LocationNotificationParams.notificationIcon = R.mipmap.ic_launcher;
        LocationNotificationParams.notificationColor = R.color.blue;
        // 0x10C is 268.
        LocationNotificationParams.notificationId = 0x10C;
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
