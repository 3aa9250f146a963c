/*
 * Checks the server for firmware updates for the connected device and records the result. The
 * installed version is read as a string from the device preferences, translated to a number and
 * sent in a JSON POST. The response is cached to object storage, the need-update flag is written
 * back to the same preferences, and a NeedUpdateEvent goes out on the default EventBus. The
 * passive path wraps this, is skipped while setInOTA(true) is in force, and turns each response
 * into a CheckUpdateResponseEvent. One process-wide instance is reached through getInstance().
 */
package com.nortetia.roav.spectrum.ota;

import android.util.Log;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.base.netnew.IResponseInterceptor;
import com.nortetia.roav.base.netnew.NetworkCenter;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.spectrum.util.ObjectStorageUtil;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class CheckUpdatemanager {

    private static CheckUpdatemanager mInstance;
    private static final String CHECK_PASSIVE_TRANSATION = "check_passive_transation";
    private static final String TAG = "CheckUpdatemanager";
    public static int isTest = 0;

    private CheckUpdatemanager() {

    }

    private CommonPreferenceUtil preferenceUtil = CommonPreferenceUtil.getIntance(ContextUtils.getInstance().getContext());

    public String getCurrentFirmVersion() {
        return getSPHelper().getString("firmware_version");
    }

    //数字版本号,用于提交给后台
    public int getCurrentVersion() {
        // Falls back to 0 when the stored string is missing or translateFirmwareVersion throws, so
        // the server still gets a number.
        int version = 0;
        String firmVersion = getSPHelper().getString("firmware_version");
        try {
            version = VersionUtils.translateFirmwareVersion(firmVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getCurrentVersionInString() {
        return getSPHelper().getString("firmware_version");
    }

    //默认P1
    public String getDeviceType() {
        // An empty or absent hardware_version yields the default. Any other stored value is
        // returned unchanged.
        String type = getSPHelper().getString("hardware_version", "");
        if ("".equals(type)) {
            type = "P1";
        }
        return type;
    }

    private SPHelper getSPHelper() {
        return DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from creating two instances.
     */
    public static CheckUpdatemanager getInstance() {
        if (mInstance == null) {
            synchronized (CheckUpdatemanager.class) {
                if (mInstance == null) {
                    mInstance = new CheckUpdatemanager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Read by the passive check path. While true, no request starts and late responses are
     * dropped.
     */
    private boolean isInOTA;

    /**
     * 设置设备是否正在OTA中
     * @param inOTA
     */
    public void setInOTA(boolean inOTA) {
        isInOTA = inOTA;
    }

    /**
     * 被动检查版本更新
     */
    public void checkUpdateNagetive() {
        checkUpdateNagetive(getCurrentVersion());
    }

    /**
     * 被动检查版本更新，根据指定版本检查
     */
    public void checkUpdateNagetive(int version) {
        if (isInOTA) {
            AppLogs.i(TAG, "isInOTA");
            return;
        }
        AppLogs.i(TAG, "checkUpdateNagetive: " + version);
        checkUpdatePositive(version, CHECK_PASSIVE_TRANSATION, new Subscriber<UpdateDataResponse>() {
            @Override
            public void onSubscribe(Subscription s) {

            }

            @Override
            public void onNext(UpdateDataResponse updateDataResponse) {
                AppLogs.i(TAG, "onNext");
                // Checked again because the flag can turn on while the request is in flight. A
                // response that arrives during OTA is not posted.
                if (isInOTA) {
                    AppLogs.i(TAG, "isInOTA");
                    return;
                }
                EventBus.getDefault().post(new CheckUpdateResponseEvent(updateDataResponse));
            }

            @Override
            public void onError(Throwable t) {
                // Failures are only logged here. The stored flag and NeedUpdateEvent are handled
                // inside checkUpdatePositive.
                AppLogs.i(TAG, "onError");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //设备端检查版本更新
    public void checkUpdatePositive(int version, String transationId, Subscriber<UpdateDataResponse> subscriber) {
        // The device type comes from the deviceHardWare key, not the hardware_version key that
        // getDeviceType reads. The app name and version name are sent empty.
        SPHelper helper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        String sn = VersionUtils.getValidSN();
        String device_type = helper.getString("deviceHardWare");
        Log.d("MISS", " device_type--- " + device_type + " --- " + sn + " --- " + version);
        // Start time for the elapsed milliseconds reported to the tracker on both success and
        // failure.
        final long startTime = System.currentTimeMillis();
        JsonDataRequest request = new JsonDataRequest(transationId, device_type, "", "", sn, version);
        NetworkTask.Builder builder =
                new TokenNetworkTaskBuild<UpdateDataResponse>()
                        .url(HttpUrls.UPGRADE_URL)
                        .timeOut(5)
                        .type(NetworkTask.NetType.Rest)
                        .method(NetworkTask.Method.Post);
        // A failure to add the common headers is ignored, so the check still runs with only the
        // token header set by TokenNetworkTaskBuild.
        try {
            builder.addCommonHeader();
        } catch (Exception e) {
        }
        NetworkCenter.startTask(builder.request(request)
                .respType(NetworkTask.RespType.Json)
                .respClass(UpdateDataResponse.class)
                .voClass(JsonDataVo.class)
                .interceptor(new IResponseInterceptor<JsonDataVo, UpdateDataResponse>() {
                    @Override
                    public boolean onResponse(JsonDataVo vo, UpdateDataResponse response) {
                        //将应答存储起来
                        ObjectStorageUtil.writeObject("checkUpdateKey" + DeviceSpUtil.getRemoteDevice(
                                ContextUtils.getInstance().getContext()), response);

                        Tracker.sendNetEvent("Roav", "check-version",
                                String.valueOf(response.res_code), null,
                                String.valueOf(System.currentTimeMillis() - startTime));
                        AppLogs.d(TAG, "check update " + response);
                        // A non-null full_package is the only sign of an available update. Any
                        // other response clears the flag.
                        if (response.full_package != null) {
                            saveNeedUpdate(true);
                            EventBus.getDefault().post(new NeedUpdateEvent(true));
                        } else {
                            saveNeedUpdate(false);
                            EventBus.getDefault().post(new NeedUpdateEvent(false));
                        }
                        // The subscriber is driven directly: onNext then onComplete here, or
                        // onError on failure. This code never calls onSubscribe.
                        if (subscriber != null) {
                            subscriber.onNext(response);
                            subscriber.onComplete();
                        }

                        return false;
                    }

                    @Override
                    public boolean onFail(int code, String msg) {
                        Tracker.sendNetEvent("Roav", "check-version",
                                String.valueOf(code), msg,
                                String.valueOf(System.currentTimeMillis() - startTime));
                        // With no subscriber, a failure leaves the stored flag as it was and posts
                        // no event, so the last known result stands.
                        if (subscriber != null) {
                            AppLogs.d(TAG, "onFail: " + msg);
                            saveNeedUpdate(false);
                            EventBus.getDefault().post(new NeedUpdateEvent(false));
                            subscriber.onError(new Exception(msg));
                        }
                        return false;
                    }
                }).build());
    }

    /**
     * Stores the flag under need_update_firmware, the key getNeedUpdate reads with a default of
     * false.
     */
    public void saveNeedUpdate(boolean neeUpdate) {
        SPHelper helper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        helper.putBoolean("need_update_firmware", neeUpdate);
        helper.commit();
    }

    public boolean getNeedUpdate() {
        return DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext()).getBoolean("need_update_firmware", false);
    }

    /**
     * Stores both the flag and the version, converted back to the string form that
     * getCurrentVersion reads and translates again.
     */
    public void saveNeedUpdate(int version, boolean needUpdate) {

        SPHelper helper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        helper.putBoolean("need_update_firmware", needUpdate);
        //数字版本号转换为字符串形式保存
        helper.putString("firmware_version", VersionUtils.translateFirmwareVersion(version));
        helper.commit();
    }
}
