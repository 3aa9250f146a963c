/*
 * Service that, when it is created, moves to the foreground and installs the same four charger
 * interaction installers as ChargeInitManager, in the same order. When the service is destroyed,
 * it uninstalls them, empties the list and leaves the foreground. The static startForeground can
 * be reused by other services. On Android 8.0 and later it posts an ongoing public notification
 * under id 101 that opens the app's launch activity; below 8.0 it does nothing.
 */
package com.nortetia.roav.spectrum.f3component;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3interaction.AutoRecordLocationInstaller;
import com.nortetia.roav.spectrum.f3interaction.ChargerAnswerInstaller;
import com.nortetia.roav.spectrum.f3interaction.F3AutoReadConfigInstaller;
import com.nortetia.roav.spectrum.f3interaction.LEDStateInstaller;
import com.nortetia.roav.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 处理充电唤醒后要开启app的服务，保证充电器能存活，以达成持续监测坐标记录行车的功能。
 * 待续:需要处理一些情况，比如记录行车坐标停止后，是否要将充电能存活的服务也结束。
 */
public class F3ChargeWakeupService extends Service {

    private List<InteractionInstaller> mInteractionInstallers;

    @Override
    public void onCreate() {
        super.onCreate();

        //适配最新的charger service开启
        startForeground(F3ChargeWakeupService.this);

        mInteractionInstallers = new ArrayList<>();

        mInteractionInstallers.add(new AutoRecordLocationInstaller(F3ChargeWakeupService.this));//停车监测

        mInteractionInstallers.add(new F3AutoReadConfigInstaller(F3ChargeWakeupService.this));//获取f3配置参数

        mInteractionInstallers.add(new ChargerAnswerInstaller(F3ChargeWakeupService.this));//charge respond

        mInteractionInstallers.add(new LEDStateInstaller(F3ChargeWakeupService.this));//led state

        CollectionUtils.forEach(mInteractionInstallers, (installer) -> installer.install());

    }

    /**
     * <p>方法描述：适配8.0以上系统转前台服务</p>
     */
    public static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On 8.0 and later, a notification on a channel that was never created is rejected and
            // startForeground fails, so a channel named roavcharger must be registered before this
            // runs.
            String CHANNEL_ID = "roavcharger";
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and the tap would then open nothing.
            Intent notificationIntent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
            PendingIntent pendingIntent = PendingIntentSafe.getActivity(service,0, notificationIntent,0);

            Notification notification = new Notification
                    .Builder(service, CHANNEL_ID)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(service.getResources().getString(R.string.app_name))
                    .setContentText(service.getResources().getString(R.string.roav_service))
                    .setSmallIcon(R.mipmap.notification_icon21)
                    .setColor(service.getResources().getColor(R.color.orange))
                    .build();

            // The id must be non-zero for startForeground, and it identifies this notification
            // while the service stays in the foreground.
            service.startForeground(101, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //uninstall 所有安装器
        CollectionUtils.forEach(mInteractionInstallers, (installer) -> installer.uninstall());
        mInteractionInstallers.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(101);
        } else {
            // Before 7.0, the boolean overload is used; passing true also removes the
            // notification.
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }




}
