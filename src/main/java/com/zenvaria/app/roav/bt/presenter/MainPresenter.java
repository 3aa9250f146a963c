/*
 * Drives a Bluetooth device-finder screen: it checks permissions and location, scans for devices,
 * lists matches in a paging carousel with dot indicators, and connects to the chosen one. The
 * public field type is a small state machine (SCAN, CONNECT, CONNECTING) that the click handler,
 * the discovery callbacks and the delayed handlers all read and write. attachView must run before
 * any scan or connect, because it creates the adapter those paths use. Discovery results arrive
 * through the BluetoothDeviceManager listener, and list changes are pushed to the adapter on the
 * UI thread. Timed handlers revert the UI if a scan finds nothing within 15 seconds or a
 * connection has not come up.
 */
package com.zenvaria.app.roav.bt.presenter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.badoo.mobile.util.WeakHandler;
import com.zenvaria.app.roav.bt.R;
import com.zenvaria.app.roav.bt.adapter.DeviceAdapter;
import com.zenvaria.app.roav.bt.bean.MyBluetoothDevice;
import com.zenvaria.app.roav.bt.utils.DeviceImageUtil;
import com.zenvaria.app.roav.bt.view.MainView;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.dao.DeviceProfile;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;

public class MainPresenter extends BasePresenter<MainView>
		implements BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener {

	private BluetoothDeviceManager bluetoothDeviceManager;
	private DeviceAdapter adapter;
	private List<MyBluetoothDevice> devices;
	private BluetoothTransferUtils bluetoothTransferUtils;
	private GifDrawable gifDrawable;
	private CommonDataUtils commonDataUtils;
	/**
	 * One-shot flag set when a device is found in CONNECT state; showCurrentDevices consumes it to
	 * sync the dot indicator once to the stored position.
	 */
	private boolean isHasDevice;

	/**
	 * Current screen state, one of the ConnectType values; it decides whether the main button
	 * scans or connects and whether discovery callbacks may reset the list.
	 */
	public int type = ConnectType.SCAN;

	/**
	 * When true, showConnected goes straight on to the failed-connection view after restoring the
	 * carousel.
	 */
	private boolean isConnectFail;
	private MaterialDialog materialDialog;
	private CommonPreferenceUtil preferenceUtil;
	private WeakHandler weakHandler;
	private BLEConnManager bleConnManager;
	private Activity activity;

	public MainPresenter(Activity activity) {
		this.activity = activity;
		bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
		devices = new ArrayList<>();
		weakHandler = new WeakHandler();
		commonDataUtils = CommonDataUtils.getInstance(activity);
		preferenceUtil = CommonPreferenceUtil.getIntance(activity.getApplication());
		initBluetooth();
	}

	public void setConnectFail(boolean connectFail) {
		isConnectFail = connectFail;

	}

	/**
	 * If the transfer utility has no device manager yet, no discovery listener is registered, and
	 * startDiscovery and cancelDiscovery then do nothing.
	 */
	public void initBluetooth() {
		bleConnManager = BLEConnManager.getInstance();
		bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
		if (bluetoothDeviceManager == null) {
			return;
		}

		bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
	}

	public BluetoothDeviceManager getBluetoothDeviceManager() {
		return bluetoothDeviceManager;
	}

	@Override
	public void detachView() {
		super.detachView();
	}

	/**
	 * From Android 12 (S) it needs both new Bluetooth permissions plus either fine or coarse
	 * location; on older versions it needs fine and coarse location together.
	 */
	public boolean isShowLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return isGetBluetoothPermission() && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		}
		return (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	public boolean isGetBluetoothPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}

	private void initViewListener() {
		if (getMvpView() == null) {
			return;
		}

		if (getMvpView().getScanBgRl() != null) {
			getMvpView().getScanBgRl().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSearchDevice();
				}
			});
		}

		if (getMvpView().getViewPager() != null) {
			getMvpView().getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

				@Override
				public void onPageSelected(int position) {
					if (type == ConnectType.CONNECT) {
						// The pager position is reduced modulo the device count, so with 3 devices
						// position 4 maps to device 1; that index is also stored as the selected
						// device for doConnect.
						selectNavImage(position % devices.size());
					}

					showCurrentDevices();
					preferenceUtil.setDevicePosition(position % devices.size());
					adapter.hasInstantiateItem(false);
				}

				@Override
				public void onPageScrollStateChanged(int state) {  }
			});
		}

		if (getMvpView().getDeviceLeftIv() != null) {
			getMvpView().getDeviceLeftIv().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMvpView().getViewPager().previous();
				}
			});
		}

		if (getMvpView().getDeviceRightIv() != null) {
			getMvpView().getDeviceRightIv().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMvpView().getViewPager().next();
				}
			});
		}

	}

	/**
	 * The same button scans while in SCAN state; in CONNECT or CONNECTING state it starts a
	 * connection instead.
	 */
	public void startSearchDevice() {
		if (type == ConnectType.SCAN) {
			doSearchDevice();
		} else {
			intoConnect();
		}
	}
	/**
	 * Checks run in order (Bluetooth on, location service on, permissions granted), and the first
	 * that fails sends the user to the matching prompt instead of scanning.
	 */
	public void doSearchDevice() {
		if (BluetoothUtil.isBluetoothEnable()) {
			if (isLocServiceEnable(activity)) {
				if (isShowLocationPermission()) {
					type = ConnectType.SCAN;
					adapter.hasInstantiateItem(false);
					getMvpView().onDeviceSearch();
					// Starts the search animation and arms the 15-second timeout that resets the
					// scan UI if the state is still SCAN.
					startGifDrawable();
					// Discovery is skipped only when both the classic and the BLE link are already
					// connected; the 200 ms delay lets the view switch to its search state first.
					if (!(bluetoothTransferUtils.isConnected() && bleConnManager.isConnected())) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								startDiscovery();
							}
						}, 200);
					}
					getMvpView().getViewPager().setScanScroll(true);
				} else {
					getMvpView().openLocationPermission();
				}
			} else {
				UiUtils.showLocationSettingDialog(activity, activity.getResources().getString(R.string.enable_location_to_find_car), null);
			}
		} else {
			getMvpView().openBT();
		}
	}

	/**
	 * Keeps the dialog in a field so isPermissionSettingDialogShowing can report it and attachView
	 * can dismiss a leftover one; the positive button opens this app's system details page so
	 * permissions can be granted there.
	 */
	public void showGoPermissionSettingDialog(final Activity activity, String title, String content) {
		materialDialog = new MaterialDialog.Builder(activity)
				.title(title)
				.content(content)
				.positiveText(activity.getText(com.qc.app.common.R.string.grant_permission))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivity(intent);
					}
				})
				.negativeText(activity.getText(com.qc.app.common.R.string.later))
				.canceledOnTouchOutside(false)
				.build();
		materialDialog.show();
	}

	public boolean isPermissionSettingDialogShowing() {
		return materialDialog != null && materialDialog.isShowing();
	}

	/**
	 * Location counts as enabled if either the GPS or the network provider is on.
	 */
	public boolean isLocServiceEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return isGpsAvailable || isNetworkAvailable;
	}

	/**
	 * Switches to CONNECTING, which stops onBluetoothDeviceDiscoveryFinished from restarting
	 * discovery; discovery is then cancelled after the connect request is issued.
	 */
	public void intoConnect() {
		if (BluetoothUtil.isBluetoothEnable()) {
			type = ConnectType.CONNECTING;
			adapter.hasInstantiateItem(true);
			adapter.notifyDataSetChanged();
			getMvpView().getViewPager().setScanScroll(false);
			getMvpView().onDeviceConnected();
			adapter.doItemScaleAnimation();
			doConnect();
			cancelDiscovery();
		} else {
			getMvpView().openBT();
		}
	}

	/**
	 * Connects to the device at the stored carousel position, then after 15 seconds reports
	 * failure unless the transfer link is connected and the BLE link is not disconnected.
	 */
	public void doConnect() {
		Log.d("MISS", " bt ---- doConnect ---- bluetoothDeviceManager ---- " + bluetoothDeviceManager);
		if (bluetoothDeviceManager != null && !devices.isEmpty()) {
			connect(devices.get(preferenceUtil.getDevicePosition()));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!bluetoothTransferUtils.isConnected() || bleConnManager.isDisconnected()) {
						if (getMvpView() != null)
							getMvpView().onConnectFailed();
					}
				}
			}, 15 * 1000);
		}
	}

	/**
	 * Posts a ConnectDevice event first. Devices whose name passes the connect check go through
	 * the BLE manager: a new address is added and saved to the database, and the stored MAC
	 * address gets a forced reconnect. Other devices are accepted by their MAC prefix and
	 * connected through the classic manager 800 ms after discovery is cancelled.
	 */
	private void connect(final MyBluetoothDevice device) {
		Log.d("MISS", " bt ---- connect ----- ");
		if (!CheckPermission.checkBlueConnectPermission()) {
			return;
		}
		EventBus.getDefault().post(new ConnectDevice());
		if (device != null) {
			try {
				if (device.getBluetoothDevice().getAddress() != null) {
					if (BluetoothUtil.isCanConnectDevice(device.getBluetoothDevice().getName())) {
						if (device.getBluetoothDevice() != null && device.getBluetoothDevice().getAddress() != null && !device.getBluetoothDevice().getAddress().equals(preferenceUtil.getMacAddress())) {
							bleConnManager.startAddDevice(device.getBluetoothDevice());
							insertDevice(device.getBluetoothDevice());
						} else {
							bleConnManager.forceConnect();
						}
					} else {
						if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(device.getBluetoothDevice().getAddress()))) {
							Log.d("MISS", " bt ---- connect ----- F2连接");
							cancelDiscovery();
							weakHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.d("MISS", " bluetoothDeviceManager ----- " + bluetoothDeviceManager);
									if (bluetoothDeviceManager!=null) {
										bluetoothDeviceManager.connect(device.getBluetoothDevice());
										Log.d("MISS", " BluetoothDevice ------- "+ device.getBluetoothDevice());
									}
								}
							}, 800);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upserts by address: if a row exists, its id is reused so the update replaces name and
	 * address; otherwise a new row is inserted.
	 */
	private void insertDevice(BluetoothDevice bluetoothDevice) {
		if (!CheckPermission.checkBlueConnectPermission()) {
			return;
		}
		DeviceProfile deviceProfile = new DeviceProfile();
		if (commonDataUtils.queryDeviceData(bluetoothDevice.getAddress()).size() > 0 && !commonDataUtils.queryDeviceData(bluetoothDevice.getAddress()).isEmpty()) {
			deviceProfile.setName(bluetoothDevice.getName());
			deviceProfile.setAddress(bluetoothDevice.getAddress());
			deviceProfile.setId(((DeviceProfile) commonDataUtils.queryDeviceData(bluetoothDevice.getAddress()).get(0)).getId());
			commonDataUtils.updateDeviceData(deviceProfile);
		} else {
			deviceProfile.setAddress(bluetoothDevice.getAddress());
			deviceProfile.setName(bluetoothDevice.getName());
			commonDataUtils.insertDeviceData(deviceProfile);
		}

	}

	/**
	 * Rebuilds one dot per device, removing old dots first, with the first dot dark and the rest
	 * light; margins are 10 pixels on each side.
	 */
	private void initDotViews() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		params.rightMargin = 10;

		if (getMvpView() != null) {
			getMvpView().getIndicateLl().removeAllViews();

			for (int i = 0; i < devices.size(); i++) {
				ImageView imageView = new ImageView(activity);
				if (i == 0) {
					imageView.setImageResource(R.drawable.bt_ic_dot_gray);
				} else {
					imageView.setImageResource(R.drawable.bt_ic_dot_light_gray);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				getMvpView().getIndicateLl().addView(imageView, params);

			}

		}
	}

	/**
	 * Darkens only the dot at selectItems; an index outside the child count leaves every dot
	 * light.
	 */
	public void selectNavImage(int selectItems) {
		if (getMvpView() != null) {
			for (int i = 0; i < getMvpView().getIndicateLl().getChildCount(); i++) {
				ImageView imageView = (ImageView) getMvpView().getIndicateLl().getChildAt(i);
				if (i == selectItems) {
					imageView.setImageResource(R.drawable.bt_ic_dot_gray);
				} else {
					imageView.setImageResource(R.drawable.bt_ic_dot_light_gray);
				}
			}
		}


	}

	/**
	 * 绑定view
	 *
	 * @param view
	 */
	@Override
	public void attachView(MainView view) {
		// The adapter and listeners are recreated on every attach, so a reattached view gets a
		// fresh adapter.
		super.attachView(view);
		initViewData();
		initViewListener();
		if (null != materialDialog) {
			materialDialog.dismiss();
			materialDialog = null;
		}
	}

	private void initViewData() {
		adapter = new DeviceAdapter(activity);
		if (getMvpView() != null) {
			getMvpView().getViewPager().setAdapter(adapter);
		}
	}

	/**
	 * With true it loads and starts the search GIF. With false it resets the UI on the UI thread
	 * to the scan state with the failure text shown, stops the GIF and sets the state to SCAN.
	 */
	private void stopGifDrawable(boolean gif) {
		try {
			if (gif) {
				gifDrawable = new GifDrawable(activity.getResources(), R.drawable.ic_connect);
				gifDrawable.start();
				if (getMvpView() != null) {
					getMvpView().getDeviceSearchIv().setImageDrawable(gifDrawable);
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getMvpView() == null) {
							return;
						}
						getMvpView().getScanBgRl().setBackground(activity.getResources().getDrawable(R.mipmap.ic_connect_n));
						getMvpView().getScanTv().setText(activity.getResources().getString(R.string.scan));
						getMvpView().getLoadingSv().setVisibility(View.GONE);
						getMvpView().getScanBgRl().setEnabled(true);
						getMvpView().getScanFailTv().setVisibility(View.VISIBLE);
						stop();
						type = ConnectType.SCAN;
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void startGifDrawable() {
		stopGifDrawable(true);
		Message message = handler.obtainMessage();
		handler.sendMessageDelayed(message, 15 * 1000);
	}

	/**
	 * Fires 15 seconds after a scan starts; it only resets the UI if no device moved the state out
	 * of SCAN in the meantime.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			if (type == ConnectType.SCAN) {
				stopGifDrawable(false);
			}
		}
	};

	/**
	 * Fires 5 seconds after the first device is found and switches the UI to the connect view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					type = ConnectType.CONNECT;
					showConnected();
					stop();
				}
			});
		}
	};

	/**
	 * Stops the animation and parks it on frame 1 so a still image stays visible.
	 */
	public void stop() {
		if (gifDrawable != null) {
			gifDrawable.stop();
			gifDrawable.seekToFrame(1);
		}
	}

	public static final class ConnectType {
		public static final int SCAN = 0;
		public static final int CONNECT = 1;
		public static final int CONNECTING = 2;
	}

	/**
	 * 开始扫描
	 */
	private boolean startDiscovery() {
		// Returns false without scanning when there is no manager or Bluetooth is off; a discovery
		// already running is cancelled so startDiscovery begins a fresh pass.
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

	public void cancelDiscovery() {
		if (bluetoothDeviceManager == null) {
			return;
		}

		if (bluetoothDeviceManager.isDiscovering()) {
			bluetoothDeviceManager.cancelDiscovery();
		}
	}

	@Override
	public void onBluetoothDeviceDiscoveryStarted() {
		// Only a fresh scan clears the list and resets the selected position to 0; repeat passes
		// while in CONNECT keep the devices already found.
		if (type == ConnectType.SCAN) {
			activity.runOnUiThread(() -> {
				devices.clear();
				adapter.update(devices);
				adapter.notifyDataSetChanged();
			});
			preferenceUtil.setDevicePosition(0);
		}
	}

	@Override
	public void onBluetoothDeviceDiscoveryFound(BluetoothDevice bluetoothDevice) {
		// Devices are ignored while the transfer link is connected, when their name is null or
		// empty, when the upper-cased name starts with the excluded prefix, or when the name fails
		// the usable-device check.
		if (!CheckPermission.checkBlueConnectPermission()) {
			return;
		}
		if (bluetoothTransferUtils.isConnected()) {
			return;
		}

		if (bluetoothDevice.getName() == null || TextUtils.isEmpty(bluetoothDevice.getName()) || "".equals(bluetoothDevice.getName())) {
			return;
		}

		if (bluetoothDevice.getName().toUpperCase().startsWith("ROAV F2 CN")) {
			return;
		}

		if (BluetoothUtil.isCanUseDevice(bluetoothDevice.getName())) {
			MyBluetoothDevice device = new MyBluetoothDevice();
			device.setBluetoothDevice(bluetoothDevice);
			device.setImage(DeviceImageUtil.getDeviceImage(bluetoothDevice.getName()));
			device.setConnected(false);
			// Duplicates are decided by MyBluetoothDevice equality, so a device reported again in
			// a later pass is not added twice.
			if (!devices.contains(device)) {
				devices.add(device);
				// The first new device found during SCAN schedules the switch to the connect view
				// and sets CONNECT at once, which also stops the 15-second scan timeout from
				// resetting the UI.
				if (type == ConnectType.SCAN) {
					getDeviceConnected();
					type = ConnectType.CONNECT;
				}
				initDotViews();
			}
			if (type == ConnectType.CONNECT) {
				isHasDevice = true;
				showCurrentDevices();
			}
			activity.runOnUiThread(() -> {
				adapter.update(devices);
				adapter.notifyDataSetChanged();
			});
		}
	}

	@Override
	public void onBluetoothDeviceDiscoveryFinished() {
		// While devices are listed and no connection is in progress, discovery restarts, so the
		// list keeps refreshing; with no devices the state falls back to SCAN and scanning stops.
		if (devices.size() > 0 && !devices.isEmpty()) {
			if (type != ConnectType.CONNECTING) {
				startDiscovery();
			}
		} else {
			type = ConnectType.SCAN;
		}
	}

	private void getDeviceConnected() {
		if (devices.size() > 0 && !devices.isEmpty()) {
			Message message = mHandler.obtainMessage();
			mHandler.sendMessageDelayed(message, 5000);
		} else {
			type = ConnectType.SCAN;
		}

	}

	public void showConnected() {
		if (getMvpView() != null) {
			getMvpView().getDeviceSearchIv().setVisibility(View.GONE);
			getMvpView().getDeviceRl().setVisibility(View.VISIBLE);
			getMvpView().getScanFailTv().setVisibility(View.INVISIBLE);
			getMvpView().getScanTv().setText(activity.getResources().getString(R.string.connect));
			getMvpView().getLoadingSv().setVisibility(View.GONE);
			getMvpView().getScanBgRl().setBackground(activity.getResources().getDrawable(R.mipmap.ic_connect_n));
			getMvpView().getScanBgRl().setEnabled(true);
			if (isConnectFail) {
				showConnectedFail();
			}
		}
	}

	/**
	 * With one device, arrows and dots are hidden. Otherwise arrows depend on the pager index:
	 * with a count of 3, index 0 shows only the right arrow, index 2 shows only the left and index
	 * 1 shows both.
	 */
	private void showCurrentDevices() {
		if (getMvpView() == null) {
			return;
		}
		if (devices.size() == 1) {
			getMvpView().getDeviceLeftIv().setVisibility(View.INVISIBLE);
			getMvpView().getDeviceRightIv().setVisibility(View.INVISIBLE);
			getMvpView().getIndicateLl().setVisibility(View.GONE);
		} else {
			getMvpView().getIndicateLl().setVisibility(View.VISIBLE);
			PagerAdapter pagerAdapter = getMvpView().getViewPager().getAdapter();
			if (pagerAdapter != null) {
				int length = pagerAdapter.getCount();
				int index = getMvpView().getViewPager().getCurrentItem();
				if (index == length - 1) {
					getMvpView().getDeviceLeftIv().setVisibility(View.VISIBLE);
					getMvpView().getDeviceRightIv().setVisibility(View.INVISIBLE);
				} else if (index == 0) {
					getMvpView().getDeviceLeftIv().setVisibility(View.INVISIBLE);
					getMvpView().getDeviceRightIv().setVisibility(View.VISIBLE);
				} else if (index > 0 && index < length - 1) {
					getMvpView().getDeviceLeftIv().setVisibility(View.VISIBLE);
					getMvpView().getDeviceRightIv().setVisibility(View.VISIBLE);
				}
			}
		}
		if (isHasDevice) {
			selectNavImage(preferenceUtil.getDevicePosition());
			isHasDevice = false;
		}
	}

	/**
	 * Undoes the connecting view: it reverses the item scaling, re-enables paging, returns to
	 * CONNECT so the button retries, and rebuilds the dots and arrows for the stored position.
	 */
	private void showConnectedFail() {
		adapter.backItemScaleAnimation();
		adapter.hasInstantiateItem(false);
		getMvpView().getIndicateLl().setVisibility(View.VISIBLE);
		getMvpView().getViewPager().setScanScroll(true);
		type = ConnectType.CONNECT;
		activity.runOnUiThread(() -> {
			adapter.update(devices);
			adapter.notifyDataSetChanged();
		});
		initDotViews();
		showCurrentDevices();
		selectNavImage(preferenceUtil.getDevicePosition());
	}

	/**
	 * The list is cleared on the UI thread, while the state reset and GIF stop happen at once on
	 * the calling thread.
	 */
	public void initPause() {
		activity.runOnUiThread(() -> {
			devices.clear();
			if (adapter != null) {
				adapter.clearDeVice();
				adapter.notifyDataSetChanged();
			}
		});
		type = ConnectType.SCAN;
		stop();
	}


}
