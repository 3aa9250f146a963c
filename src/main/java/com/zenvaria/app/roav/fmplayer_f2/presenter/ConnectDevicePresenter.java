/*
 * Runs the device-connect screen: a looping bounce of the device image with a fading shadow while
 * no device is linked, and a connect flow that drives Bluetooth through BluetoothDeviceManager.
 * attachView builds the animation set and doPrepareAnimation plays it. stopPrepareAnimation lets
 * the set finish, fades the shadow in when needed and drops the animators, so redoPrepareAnim must
 * rebuild them before replaying. doConnect sets doConnectByUser, which lets discovery-start
 * callbacks rework the A2DP and headset links until discovery finishes. Discovery-found callbacks
 * connect a device whose address matches the saved one, and the connect steps post a ConnectDevice
 * event on EventBus.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.listener.MyAnimationListener;
import com.zenvaria.app.roav.fmplayer_f2.utils.GuideAnimationUtils;
import com.zenvaria.app.roav.fmplayer_f2.view.ConnectDeviceView;
import com.zenvaria.app.roav.fmplayer_f2.widget.ProgressButton;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ThreadTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class ConnectDevicePresenter extends BasePresenter<ConnectDeviceView>
        implements BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener {
    private CommonPreferenceUtil commonPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    private ObjectAnimator moveDown;
    private ObjectAnimator alphaAnim;
    private AnimatorSet animSet;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Set by the move-down update listener: true at the far end of the travel and false at its
     * start. It is read when the stop animation ends.
     */
    private boolean isBottom = false;
    private Context context;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private boolean isStopAnim = false;
    /**
     * True from a user-started connect until discovery finishes; discovery-start callbacks act
     * only while it is set.
     */
    private boolean doConnectByUser = false;

    public ConnectDevicePresenter(Context context) {
        this.context = context;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();

        // Without a manager the discovery listener is never registered; later lazy lookups in
        // other methods fill the field but do not register the listener.
        if (bluetoothDeviceManager == null) {
            return;
        }
        bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
    }


    /**
     * The guide animation is allowed only while no device is connected.
     */
    public boolean canDoAnimation() {
        return !isConnected();
    }

    public boolean isConnected() {
        return bluetoothTransferUtils.isConnected();
    }

    public boolean isFirstInApp() {
        return commonPreferenceUtil.isFirstInApp();
    }

    public String getConnectedName() {
        return commonPreferenceUtil.getBluetoothDeviceName();
    }


    @Override
    public void attachView(ConnectDeviceView mvpView) {
        super.attachView(mvpView);
        // The animators are built before the null check below, from whatever views the attached
        // view returns.
        initAnimation();

        if (mvpView.getDeviceShadowView() == null) {
            return;
        }
        getMvpView().getDeviceShadowView().setVisibility(View.VISIBLE);
        // The connected hint is shown only to a returning user who is already connected;
        // showConnectedHintVisibility applies the same rule.
        if (bluetoothTransferUtils.isConnected() && !commonPreferenceUtil.isFirstInApp()) {
            getMvpView().getConnectedHintTv().setVisibility(View.VISIBLE);
        } else {
            getMvpView().getConnectedHintTv().setVisibility(View.GONE);
        }
    }

    public void doPrepareAnimation() {
        // Needs animSet from initAnimation. Once stopPrepareAnimation has finished, animSet is
        // null, so redoPrepareAnim must be used instead.
        isStopAnim = false;
        animSet.start();
    }

    public void redoPrepareAnim() {
        initAnimation();
        doPrepareAnimation();
    }

    public void stopPrepareAnimation() {
        if (moveDown != null && alphaAnim != null) {
            // Setting the repeat count to zero makes both infinite animators end instead of
            // repeating, which fires the end listener added below.
            moveDown.setRepeatCount(0);
            alphaAnim.setRepeatCount(0);
            animSet.play(moveDown).with(alphaAnim);
            isStopAnim = true;
            animSet.addListener(new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // If the device stopped at the top of its travel, a two-second fade of the
                    // shadow carries it back down, so the device ends lowered in both cases.
                    if (!isBottom) {
                        if (getMvpView() == null) {
                            return;
                        }
                        ObjectAnimator alphaAnimator =
                                ObjectAnimator.ofFloat(getMvpView().getDeviceShadowView(),
                                        "alpha", 0.0f, 1.0f)
                                        .setDuration(2000);
                        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The fraction comes from elapsed play time: at 1000 of 2000 ms it
                                // is 0.5, which moves the device half of deviceBottom.
                                float fraction = animation.getCurrentPlayTime() * 1.0f / animation
                                        .getDuration();
                                updateDeviceView(fraction);
                            }
                        });
                        alphaAnimator.start();
                    }

                    // From here on the animators are gone, and initAnimation must run again before
                    // another start.
                    animSet = null;
                    moveDown = null;
                    alphaAnim = null;
                }
            });
        }
    }

    private void updateDeviceView(float fraction) {
        if (!isViewAttached()) {
            return;
        }
        if (getMvpView().getDeviceView() == null) {
            return;
        }
        float deviceBottom;
        // Returning users get the getInertAnimation2 offset and first-time users get
        // getInertAnimation1, the same offset initAnimation uses for the looping bounce.
        if (!commonPreferenceUtil.isFirstInApp()) {
            deviceBottom = GuideAnimationUtils.getInertAnimation2(context);
        } else {
            deviceBottom = GuideAnimationUtils.getInertAnimation1(context);
        }

        getMvpView().getDeviceView().setTranslationY(deviceBottom * fraction);
    }

    public void initDisconnectedButtonState() {
        // Switches to the connecting state: the progress button is shown with the connecting label
        // and the connected text is hidden. Nothing happens unless all three views exist.
        if (getMvpView() != null && getMvpView().getProgressButton() != null && getMvpView()
                .getConnectedTextView() != null) {
            getMvpView().getProgressButton().setVisibility(View.VISIBLE);
            getMvpView().getProgressButton().setButtonText(context.getString(R.string
                    .f2_connecting_device));
            getMvpView().getConnectedTextView().setVisibility(View.GONE);
        }
    }


    /**
     * Expects an attached view, since getMvpView is used without a check here. The button
     * animation starts and the guide animation is told to finish before any Bluetooth work, and
     * the connect steps run only while not connected.
     */
    public void doConnect() {
        Log.d("MISS", " ----- doConnect ----- ");
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
        getMvpView().onConnecting();
        doProgressButtonAnim();
        stopPrepareAnimation();
        Log.d("MISS", " doConnect --- bluetoothTransferUtils " + bluetoothTransferUtils.isConnected());
        if (!bluetoothTransferUtils.isConnected()) {
            // Set before the connect steps, so a discovery start during this attempt runs the link
            // rework in onBluetoothDeviceDiscoveryStarted.
            doConnectByUser = true;
            disCanNotConnectedDevice();
            connectedDevice();
        }
    }

    private void disCanNotConnectedDevice() {
        try {
            if (bluetoothDeviceManager == null) {
                bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
            }

            if (bluetoothDeviceManager == null) {
                return;
            }
            // Works on the device that holds the current A2DP link; with no such device there is
            // nothing to reroute.
            BluetoothDevice connectedA2dp = bluetoothDeviceManager.getBluetoothDeviceConnectedA2dp();
            if (connectedA2dp == null) {
                return;
            }

            EventBus.getDefault().post(new ConnectDevice());
            // When a device is recorded as not connectable, the headset profile is connected to
            // the current A2DP device.
            if (bluetoothTransferUtils.getCanNotConnectedDevice() != null) {
                connectHfpService(connectedA2dp);
                Log.d("MISS", " disCanNotConnectedDevice ---- connectHfpService");
            }

            // If the A2DP device's address header fails the type-2 check, the connectable device
            // is connected on another thread, with a delay argument of 10 passed to ThreadTask.
            if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil
                    .getMacAddressHeader(connectedA2dp.getAddress()))) {
                LogUtil.i("mmp--->断开其他设备的a2dp");
                ThreadTask.getInstance().executorOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ConnectDevice());
                        if (bluetoothTransferUtils.getCanConnectedDevice() != null) {
                            bluetoothDeviceManager.connect(bluetoothTransferUtils
                                    .getCanConnectedDevice());
                        }
                    }
                }, 10);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Connects the device stored under the MAC in CommonPreferenceUtil, but only when its address
     * header passes the type-2 check. getRemoteDevice throws on a malformed address, and the catch
     * below absorbs that.
     */
    private void connectedDevice() {
        Log.d("MISS", " ----- connectedDevice ----- ");
        try {
            if (bluetoothDeviceManager == null) {
                bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
            }
            Log.d("MISS", " ----- connectedDevice ----- bluetoothDeviceManager --- " + bluetoothDeviceManager);
            if (bluetoothDeviceManager == null) {
                return;
            }

            Log.d("MISS", " connectedDevice -----  bluetoothTransferUtils -- " + bluetoothTransferUtils.isConnected());
            if (bluetoothTransferUtils.isConnected()) return;

            if (BluetoothUtil.isCanConnectDevice(2,
                    BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
                LogUtil.i("mmp--->可以连接的设备");
                BluetoothDevice connectedDevice =
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(commonPreferenceUtil
                                .getMacAddress());
                if (connectedDevice != null) {
                    EventBus.getDefault().post(new ConnectDevice());
                    if (bluetoothDeviceManager != null) {
                        bluetoothDeviceManager.connect(connectedDevice);
                        Log.d("MISS", " connectedDevice ---- " + connectedDevice);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doProgressButtonAnim() {
        // Stops a running button animation from being restarted by repeated taps.
        if (!getMvpView().getProgressButton().isStartAnim()) {
            getMvpView().getProgressButton().startAnim();
        }
    }

    public void stopProgressButtonAnim(boolean success) {
        if (getMvpView() == null || getMvpView().getProgressButton() == null) {
            return;
        }
        // The outcome is applied only after the button's own stop animation completes. On success
        // the name is refreshed from preferences and any discovery still running is cancelled.
        getMvpView().getProgressButton().stopAnim(new ProgressButton.OnStopAnim() {
            @Override
            public void Stop() {
                if (success) {
                    getMvpView().getDeviceNameTextView()
                            .setText(commonPreferenceUtil.getBluetoothDeviceName());
                    getMvpView().onConnectSuccess();
                    cancelDiscovery();
                } else {
                    getMvpView().onConnectFail();
                }
            }
        });
    }

    public void showConnectedHintVisibility(boolean success) {
        if (!isViewAttached()) {
            return;
        }
        if (success && !commonPreferenceUtil.isFirstInApp()) {
            getMvpView().getConnectedHintTv().setVisibility(View.VISIBLE);
        } else {
            getMvpView().getConnectedHintTv().setVisibility(View.GONE);
        }
    }

    private void initAnimation() {
        // Both animators run 2000 ms, reverse each cycle and repeat forever, so the device moves
        // between 0 and deviceBottom while the shadow fades between 0 and 1 in step.
        float deviceBottom = GuideAnimationUtils.getInertAnimation1(context);
        moveDown = ObjectAnimator.ofFloat(getMvpView().getDeviceView(), "translationY", 0.0f,
                deviceBottom);
        moveDown.setDuration(2000);
        moveDown.setRepeatMode(ObjectAnimator.REVERSE);
        moveDown.setRepeatCount(ObjectAnimator.INFINITE);
        moveDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Exact fractions 0 and 1 occur only at the ends of a pass, so isBottom changes
                // only when the device reaches either end.
                if (animation.getAnimatedFraction() == 0f) {
                    isBottom = false;
                } else if (animation.getAnimatedFraction() == 1.0f) {
                    isBottom = true;
                }
            }
        });

        alphaAnim = ObjectAnimator.ofFloat(getMvpView().getDeviceShadowView(), "Alpha", 0.0f,
                1.0f);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatMode(ObjectAnimator.REVERSE);
        alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
        animSet = new AnimatorSet();
        animSet.play(moveDown).with(alphaAnim);
    }

    public void initViewPosition() {

        getMvpView().getDeviceShadowView().setVisibility(View.VISIBLE);
        // Assumes the device view sits in a FrameLayout, since the cast fails otherwise. Returning
        // users get the f2_dp_110 top margin and first-time users get f2_dp_120.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) getMvpView().getDeviceView().getLayoutParams();

        if (!commonPreferenceUtil.isFirstInApp()) {
            layoutParams.topMargin =
                    (int) context.getResources().getDimension(R.dimen.f2_dp_110);
        } else {
            layoutParams.topMargin =
                    (int) context.getResources().getDimension(R.dimen.f2_dp_120);
        }

        getMvpView().getDeviceView().setLayoutParams(layoutParams);
    }


    /**
     * Returns false when there is no manager or Bluetooth is off. A discovery already running is
     * cancelled so that a fresh one starts.
     */
    private boolean startDiscovery() {
        if (bluetoothDeviceManager == null) {
            return false;
        }
        if (!bluetoothDeviceManager.isBluetoothEnabled()) {
            return false;
        }
        if (bluetoothDeviceManager.isDiscovering()) {
            bluetoothDeviceManager.cancelDiscovery();
        }

        bluetoothDeviceManager.startDiscovery();
        return true;
    }

    private void cancelDiscovery() {
        if (bluetoothDeviceManager == null) {
            return;
        }
        if (bluetoothDeviceManager.isDiscovering()) {
            bluetoothDeviceManager.cancelDiscovery();
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryStarted() {
        try {
            // Only a user-started connect reworks links here; a discovery started any other way is
            // ignored.
            if (!doConnectByUser) return;

            if (bluetoothDeviceManager == null) {
                return;
            }
            EventBus.getDefault().post(new ConnectDevice());
            BluetoothDevice connectedA2dp = bluetoothDeviceManager.getBluetoothDeviceConnectedA2dp();
            // The blocked device is disconnected and the headset profile moved to the current A2DP
            // device before the A2DP null check, so this runs even without an A2DP link.
            // connectHfpService returns on a null device.
            if (bluetoothTransferUtils.getCanNotConnectedDevice() != null) {
                bluetoothDeviceManager.disconnect(bluetoothTransferUtils
                        .getCanNotConnectedDevice());
                connectHfpService(connectedA2dp);

            }
            if (connectedA2dp == null) {
                return;
            }

            // Same rule as disCanNotConnectedDevice: an A2DP device that fails the type-2 check
            // triggers a delayed connect of the connectable device on another thread.
            if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil
                    .getMacAddressHeader(connectedA2dp.getAddress()))) {
                LogUtil.i("mmp--->断开其他设备的a2dp");
                ThreadTask.getInstance().executorOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bluetoothTransferUtils.getCanConnectedDevice() != null) {
                            bluetoothDeviceManager.connect(bluetoothTransferUtils
                                    .getCanConnectedDevice());
                        }
                    }
                }, 10);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void connectHfpService(BluetoothDevice device) {
        // Does nothing until the headset profile proxy is available. Reflection failures are
        // printed and the connect is skipped.
        if (bluetoothTransferUtils.getBluetoothHeadset() != null) {
            BluetoothHeadset mBluetoothHeadset = bluetoothTransferUtils.getBluetoothHeadset();
            if (device == null) {
                return;
            }
            try {
                // BluetoothHeadset.connect is hidden, so it is called through reflection
                Method method = mBluetoothHeadset.getClass()
                        .getDeclaredMethod("connect", BluetoothDevice.class);
                method.setAccessible(true);
                method.invoke(mBluetoothHeadset, device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFound(BluetoothDevice bluetoothDevice) {
        try {
            // Found devices are ignored while connected. A device is connected only when its
            // address header passes the type-2 check and its address equals the MAC saved in
            // PreferenceUtil, and discovery is cancelled first.
            if (bluetoothTransferUtils.isConnected()) return;

            if (bluetoothDevice == null) {
                return;
            }
            if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil
                    .getMacAddressHeader(bluetoothDevice.getAddress()))) {
                if (preferenceUtil.getMacAddress().equals(bluetoothDevice.getAddress())) {
                    LogUtil.i("mmp--->可以连接的设备");
                    EventBus.getDefault().post(new ConnectDevice());
                    if (bluetoothDeviceManager != null) {
                        bluetoothDeviceManager.cancelDiscovery();
                        bluetoothDeviceManager.connect(bluetoothDevice);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBluetoothDeviceDiscoveryFinished() {
        // Ends the user-started window, so later discovery starts no longer rework links.
        doConnectByUser = false;
    }

    private void initBluetoothDeviceManager() {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Listeners are removed before cancel because cancelling a running set delivers
        // onAnimationEnd, which would otherwise run the stop listener's shadow fade on a detached
        // view.
        if (animSet != null) {
            animSet.removeAllListeners();
            animSet.cancel();
            animSet = null;
        }

    }


}
