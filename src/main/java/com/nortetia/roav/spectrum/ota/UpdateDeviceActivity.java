/*
 * Drives a firmware update for a connected Bluetooth device. It reads the version and package
 * details from its launch Intent, then shows either an up-to-date screen or an update-available
 * screen; when an update is needed it asks DownloadService to fetch the package in the background.
 * Pressing update, or launching with the with-update flag, checks the cached zip against the
 * expected MD5 and downloads it again behind a progress dialog if it doesn't match; a good zip is
 * unzipped and its path handed to an F3OtaUpLoader. Download progress arrives as EventBus events
 * filtered by URL, and a 10 second watchdog posted on mHandler turns a stalled download into a
 * retry dialog. The isUpdate and isDownloading flags keep runs from overlapping, and a successful
 * upload saves the new version, posts NeedUpdateEvent and reconnects BLE.
 */
package com.nortetia.roav.spectrum.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.adapt.level.FileHelp;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ota.F3OtaUpLoader;
import com.nortetia.roav.bluetooth.ota.IOtaUpLoader;
import com.nortetia.roav.bluetooth.ota.OtaCallback;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.encode.MD5Utils;
import com.nortetia.roav.utils.file.ZipUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDeviceActivity extends BaseRoavVivaActivity {

	/**
	 * Watchdog delay in milliseconds, posted by startDownloadTimer.
	 */
	private static final long   TIME_OUT_DELAY        = 10 * 1000;

	/**
	 * Intent extra keys written by the startThisActivity overloads and read back in readbefore.
	 */
	public static final String  EXTRA_NEEDUPDATE      = "extra_needupdate";
	public static final String  EXTRA_CURRENTVERSION  = "extra_currentversion";
	public static final String  EXTRA_LATESTVERSION   = "extra_latestversion";
	public static final String  EXTRA_LATESTVERSION_NAME        = "extra_latestversion_name";
	public static final String  EXTRA_CURRENTVERSION_NAME       = "extra_currentversion_name";
	public static final String  EXTRA_FILEMD5         = "extra_filemd5";
	public static final String  EXTRA_FILENAME        = "extra_filename";
	public static final String  EXTRA_FILEPATH        = "extra_filepath";
	public static final String  EXTRA_FILESIZE        = "extra_filesize";
	public static final String  EXTRA_WITH_UPDATE     = "extra_with_update";


	/**
	 * Launch parameters copied from the Intent by readbefore; mCurrentVersion is raised to
	 * mLatestVersion after a successful upload.
	 */
	public int          mCurrentVersion;
	public int          mLatestVersion;
	public boolean      mNeedUpdate;
	public String       mFileName;
	public String       mFilePath;
	public int          mFileSize;

	private String      mFileMd5;
	private boolean     mWithUpdate;

	/**
	 * isUpdate rejects a second updateOta while one is running; only a failure-dialog button or
	 * success clears it. isDownloading is true from the moment a DownloadService start request is
	 * sent until the download is verified or fails, and it gates onDownloadSuc, exitDownloadError
	 * and the watchdog restart.
	 */
	private boolean isUpdate;
	private boolean isDownloading;
	/**
	 * A single failure dialog serves both download and upload errors; showAlexDialog rewrites its
	 * title, message and buttons each time it is shown.
	 */
	private AlertDialog                  mFailAlertDialog;
	private FirmwareUpdateDialog         firmwareUpdateDialog;
	private FirmwareUpdateDialog         firmwareDownloadDialog;
	private final String           mFileDir      = "Roav/Spectrum/ota/";

	/**
	 * Directory under external storage where the package zip is saved and also extracted.
	 */
	private File                   mDownloadDir  = new File(FileHelp.getExternalStorageDirectory(),mFileDir);
	private File                   mZipFile;
	private Handler mHandler;

	ImageView          mIvUpdateDevice;
	TextView           mTvUpdateDeviceState;
	TextView           mTvUpdateDeviceCurrentVersion;
	TextView           mTvUpdateDeviceLastestVersion;
	TextView           mTvUpdateDeviceRemindFirst;
	TextView           mTvUpdateDeviceRemindSecond;
	TextView           mTv_update_device_update_question;
	Button             mBtUpdateDevice;
	ImageView backIv;
	/**
	 * Styles the help link bold in the bg_main color with no underline; a click opens the chat
	 * page in RoavVivaWebViewActivity.
	 */
	private ClickableSpan mClickableSpan = new ClickableSpan() {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.linkColor = UiUtils.getColor(R.color.bg_main);
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
			ds.setTypeface(Typeface.DEFAULT_BOLD);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(UpdateDeviceActivity.this, RoavVivaWebViewActivity.class);
			intent.putExtra("title", getString(R.string.chat_with_roav));
			intent.putExtra("uri", AppConfig.getChatUrl(getApplicationContext(), "F1_"));
			startActivity(intent);
		}
	};

	/**
	 * Retry button. It builds a fresh failure dialog to replace the dismissed one and clears
	 * isUpdate so updateOta won't reject the call as a repeat. It then reruns the whole connect
	 * check and update path.
	 */
	private DialogInterface.OnClickListener positiveCallback = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mFailAlertDialog.dismiss();
			mFailAlertDialog = createDialog();
			isUpdate = false;
			onUpdateClick();
		}
	};

	/**
	 * Later button. It only clears isUpdate so the update button works again; the cached package
	 * and any running download are left as they are.
	 */
	private DialogInterface.OnClickListener negativeCallback = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			isUpdate = false;
		}
	};

	/**
	 * Besides packing the launch extras, steps CheckUpdatemanager.isTest through 0, 1, 2, 3 and
	 * back to 0 on each call.
	 */
	public static void startThisActivity(Context context, boolean withUpdate, boolean needUpdate, int currentVersion, int latestVersion, String fileMd5, String fileName, String filePath, int fileSize) {
		CheckUpdatemanager.isTest = (CheckUpdatemanager.isTest + 1) % 4;
		Intent intent = new Intent(context, UpdateDeviceActivity.class);
		intent.putExtra(EXTRA_NEEDUPDATE, needUpdate);
		intent.putExtra(EXTRA_CURRENTVERSION,currentVersion);
		intent.putExtra(EXTRA_LATESTVERSION, latestVersion);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_FILEMD5, fileMd5);
		intent.putExtra(EXTRA_FILEPATH, filePath);
		intent.putExtra(EXTRA_FILESIZE, fileSize);
		intent.putExtra(EXTRA_WITH_UPDATE, withUpdate);
		context.startActivity(intent);
	}

	/**
	 * Same extras as the other overload, taken from an UpdateDeviceInfo; this overload leaves
	 * CheckUpdatemanager.isTest untouched.
	 */
	public static void startThisActivity(Activity activity, UpdateDeviceInfo updateDeviceInfo) {
		Intent intent = new Intent(activity, UpdateDeviceActivity.class);
		intent.putExtra(EXTRA_NEEDUPDATE, updateDeviceInfo.needUpdate);
		intent.putExtra(EXTRA_CURRENTVERSION,updateDeviceInfo.currentVersion);
		intent.putExtra(EXTRA_LATESTVERSION, updateDeviceInfo.latestVersion);
		intent.putExtra(EXTRA_FILENAME, updateDeviceInfo.fileName);
		intent.putExtra(EXTRA_FILEMD5, updateDeviceInfo.fileMD5);
		intent.putExtra(EXTRA_FILEPATH, updateDeviceInfo.filePath);
		intent.putExtra(EXTRA_FILESIZE, updateDeviceInfo.fileSize);
		intent.putExtra(EXTRA_WITH_UPDATE, updateDeviceInfo.withUpdate);
		activity.startActivity(intent);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_update_device;
	}

	@Override
	protected void initViews() {
		mIvUpdateDevice= (ImageView) this.findViewById(R.id.iv_update_device);
		mTvUpdateDeviceState = (TextView) findViewById(R.id.tv_update_device_state);
		mTvUpdateDeviceCurrentVersion= (TextView) findViewById(R.id.tv_update_device_current_version);
		mTvUpdateDeviceLastestVersion= (TextView) findViewById(R.id.tv_update_device_lastest_version);
		mTvUpdateDeviceRemindFirst= (TextView) findViewById(R.id.tv_update_device_remind_first);
		mTvUpdateDeviceRemindSecond= (TextView) findViewById(R.id.tv_update_device_remind_second);
		mTv_update_device_update_question= (TextView) findViewById(R.id.tv_update_device_update_question);
		mBtUpdateDevice= (Button) findViewById(R.id.bt_update_device);
		backIv = findViewById(R.id.back_iv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogs.d(TAG,"onCreate");
		// Marks an OTA session as active for CheckUpdatemanager; exitWithSuccess and onDestroy
		// clear it again.
		CheckUpdatemanager.getInstance().setInOTA(true);
		// Order matters: the extras must be read before initData, which builds mZipFile from
		// mFileName and picks the screen from mNeedUpdate.
		readbefore();
		initview();
		setTitle(getString(R.string.update_device_title));
		initData();
		initListener();
	}

	private void initListener() {
		mBtUpdateDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpdateClick();
			}
		});
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Missing boolean and int extras fall back to false or 0, and missing string extras stay null.
	 */
	private void readbefore() {
		Intent intent = getIntent();
		mNeedUpdate = intent.getBooleanExtra(EXTRA_NEEDUPDATE, false);
		mCurrentVersion = intent.getIntExtra(EXTRA_CURRENTVERSION, 0);
		mLatestVersion = intent.getIntExtra(EXTRA_LATESTVERSION, 0);
		mFileMd5 = intent.getStringExtra(EXTRA_FILEMD5);
		mFileName = intent.getStringExtra(EXTRA_FILENAME);
		mFilePath = intent.getStringExtra(EXTRA_FILEPATH);
		mFileSize = intent.getIntExtra(EXTRA_FILESIZE, 0);
		mWithUpdate = intent.getBooleanExtra(EXTRA_WITH_UPDATE, false);
	}

	private void initview() {
		// Picks the device image from the prefix of the saved Bluetooth name, compared upper-case.
		// For example, "Roav Spectrum X" and "spectrumlite" both get f3_updating, and any other
		// name gets f3_w_updating.
		String device = CommonPreferenceUtil.getIntance(this).getBluetoothDeviceName().toUpperCase();
		if (device.startsWith("ROAV SPECTRUM")||device.startsWith("SPECTRUMLITE")){
			mIvUpdateDevice.setImageResource(R.drawable.f3_updating);
		}else {
			mIvUpdateDevice.setImageResource(R.drawable.f3_w_updating);
		}
		mFailAlertDialog = createDialog();
		SpannableString spannableStyle = new SpannableString(getString(R.string.chart_with_roav_for_help));
		// Only characters 0 up to 14 (end exclusive) of the help text become the clickable link.
		spannableStyle.setSpan(mClickableSpan, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTv_update_device_update_question.setText(spannableStyle);
		mTv_update_device_update_question.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The Handler is created here on the main thread, so the watchdog runnables posted later run
	 * on the UI thread.
	 */
	private void initData() {
		this.mHandler = new Handler();
		if (mNeedUpdate){
			mZipFile = new File(mDownloadDir, mFileName);
			AppLogs.d(TAG,"mNeedUpdate: "+mNeedUpdate);
			showUpdateUI();
			// This runs before downloadBackGround, so isDownloading is still false at this point.
			// If the cached zip doesn't match, downloadToUpgrade sends the start request itself
			// and shows the download dialog.
			if (mWithUpdate) onUpdateClick();
			// Starting the background download sets isDownloading. A later downloadToUpgrade then
			// skips sending its own request and still shows progress.
			downloadBackGround();
		}else {
			showLatestUI();
			AppLogs.d(TAG,"mNeedUpdate: "+mNeedUpdate);
		}

	}

	/**
	 * Up-to-date screen: only the current version and the help link are shown. The latest-version
	 * line, the reminders and the update button are hidden with INVISIBLE, so the layout keeps
	 * their space.
	 */
	private void showLatestUI() {
		mTvUpdateDeviceState.setText(UiUtils.getString(R.string.update_device_state_latest));
		mTvUpdateDeviceCurrentVersion.setText(UiUtils.getString(R.string.update_device_current_version)
				+ " "+ VersionUtils.translateFirmwareVersion(mCurrentVersion));
		mTv_update_device_update_question.setVisibility(View.VISIBLE);
		mTvUpdateDeviceLastestVersion.setVisibility(View.INVISIBLE);
		mTvUpdateDeviceRemindFirst.setVisibility(View.INVISIBLE);
		mTvUpdateDeviceRemindSecond.setVisibility(View.INVISIBLE);
		mBtUpdateDevice.setVisibility(View.INVISIBLE);
	}

	private void showUpdateUI() {
		mTvUpdateDeviceState.setText(UiUtils.getString(R.string.update_device_state_available));
		mTvUpdateDeviceCurrentVersion.setText(getString(R.string.update_device_current_version)+" "+ VersionUtils.translateFirmwareVersion(mCurrentVersion));
		mTvUpdateDeviceLastestVersion.setText(getString(R.string.update_device_latest_version)+" "+VersionUtils.translateFirmwareVersion(mLatestVersion));
		mTvUpdateDeviceRemindFirst.setText(getString(R.string.update_device_remind_first));
		mTvUpdateDeviceRemindSecond.setText(getString(R.string.update_device_remind_second));
		mBtUpdateDevice.setVisibility(View.VISIBLE);
		mTvUpdateDeviceRemindFirst.setVisibility(View.VISIBLE);
		mTvUpdateDeviceRemindSecond.setVisibility(View.VISIBLE);
	}

	/**
	 * Success screen: mLatestVersion is shown as the current version because it has just been
	 * installed, and the button is hidden so no second upload can start.
	 */
	private void showSucUI() {
		mTvUpdateDeviceCurrentVersion.setText(getString(R.string.update_device_current_version) +" "+ VersionUtils.translateFirmwareVersion(mLatestVersion));
		mTvUpdateDeviceState.setText(UiUtils.getString(R.string.update_device_state_suc));
		mTvUpdateDeviceRemindFirst.setText(getString(R.string.update_device_remind_suc_first));
		mTvUpdateDeviceRemindSecond.setText(getString(R.string.update_device_remind_suc_second));
		mTv_update_device_update_question.setVisibility(View.VISIBLE);
		mBtUpdateDevice.setVisibility(View.INVISIBLE);
		mTvUpdateDeviceLastestVersion.setVisibility(View.INVISIBLE);
	}

	/**
	 * After the update has succeeded, a charging event hides the two reminder lines. Before
	 * success, or while the device isn't charging, nothing changes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChargeStateChange(ChargingStateChangeVo vo){
		if (vo.isCharging()&&hasExitWithSuccess){
			mTvUpdateDeviceRemindFirst.setVisibility(View.INVISIBLE);
			mTvUpdateDeviceRemindSecond.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	protected void onDestroy() {
		// release pauses the package download, and any running upload is stopped along with the
		// activity.
		super.onDestroy();
		release();
		CheckUpdatemanager.getInstance().setInOTA(false);
		if(otaUpLoader != null) otaUpLoader.stop();
	}

	/**
	 * Without a package URL no download was ever requested, so there is nothing to pause.
	 */
	private void release() {
		if (TextUtils.isEmpty(mFilePath)){
			return;
		}
		Intent intent = new Intent(this,DownloadService.class);
		// action 1: pause the download task
		intent.putExtra("extra_action",1);
		intent.putExtra("extra_url",mFilePath);
		startService(intent);

	}

	/**
	 * Every press is tracked, even when the device is disconnected and the update is refused with
	 * a dialog.
	 */
	public void onUpdateClick() {
		Tracker.sendEvent("Settings", "Settings_Update_Device");
		if (!BLEConnManager.getInstance().isConnected()){
			showNeedConnectDialog();
			return;
		}
		updateOta();
	}

	// Upload the cached package if its MD5 matches, otherwise download it first.
	private void updateOta() {
		if(isUpdate) {// 防重点
			AppLogs.i(TAG, "is isUpdate");
			return;
		}else{
			AppLogs.i(TAG, "is not isUpdate");
		}
		// Set before hashing, so a second tap during the MD5 check and unzip is ignored.
		isUpdate = true;
		try{
			// Example: if the background download has already finished and its MD5 matches
			// mFileMd5, the zip is extracted into mDownloadDir and uploaded at once, with no
			// download dialog. A mismatch, or an IOException from hashing or unzipping, falls
			// through to downloadToUpgrade.
			if(MD5Utils.computeMD5String(mZipFile).equals(mFileMd5)){
				ZipUtils.unzip(mZipFile.getAbsolutePath(), mDownloadDir.getPath());
				upLoadToDevice();
				return;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		downloadToUpgrade();
	}

	private void showNeedConnectDialog() {
		new AlertDialog.Builder(this)
				.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setTitle(getString(R.string.device_not_connect))
				.setMessage(getString(R.string.please_connect_and_try_again))
				.show();
	}


	/**
	 * Posts mDownloadTimer on the main-thread handler; stopTimer removes it along with every other
	 * pending message.
	 */
	private void startDownloadTimer(){
		mHandler.postDelayed(mDownloadTimer, TIME_OUT_DELAY);
	}

	private void stopTimer(){
		mHandler.removeCallbacksAndMessages(null);
	}
	private void upLoadToDevice() {
		uploadF3Device();
	}

	private IOtaUpLoader otaUpLoader;
	private void uploadF3Device(){
		// The target address comes from the "f4-app" preferences. The uploader is given the zip's
		// own path, not the extracted files.
		String address = SPHelper.get(this, "f4-app").getString("remote_device_address");
		String filePath = mZipFile.getAbsolutePath();
		otaUpLoader = new F3OtaUpLoader();
		otaUpLoader.start(getApplicationContext(), address, filePath, new OtaCallback() {
			@Override
			public void onProgress(int process, int progess) {
				firmwareUpdateDialog.setProcess(progess);
			}

			@Override
			public void onFinish(int errorCode) {
				// Any non-zero code counts as a failure and brings up the update-failed dialog; 0
				// means success.
				if (errorCode != 0) {
					exitWithUpgradeError();
				} else {
					exitWithSuccess();
				}
			}
		});
		firmwareUpdateDialog = new FirmwareUpdateDialog(this,
				UiUtils.getString(R.string.update_device_update_dialog_title),
				UiUtils.getString(R.string.update_device_update_dialog_content));
		firmwareUpdateDialog.show();
	}

	/**
	 * Set by downloadToUpgrade and never cleared. Until it is set, downloadEvent ignores every
	 * event, so a background download runs silently and is picked up later by the MD5 check in
	 * updateOta.
	 */
	private boolean reactiveAfterDownload;
	private void downloadToUpgrade() {
		reactiveAfterDownload=true;
		// The 10 second timer is cancelled by stopTimer, which runs when the download completes or
		// any dialog is dismissed; each progress event restarts it, so only 10 seconds without
		// progress ends in the download error dialog.
		startDownloadTimer();
		firmwareDownloadDialog = new FirmwareUpdateDialog(this,UiUtils.getString(R.string.update_device_download_dialog_title),
				UiUtils.getString(R.string.update_device_download_dialog_content));
		firmwareDownloadDialog.show();
		// If the background download is already running, only the dialog and the watchdog are set
		// up, and progress comes from that download's events instead of a second request.
		if (isDownloading) return;
		isDownloading = true;
		Intent intent = new Intent(this,DownloadService.class);
		// action 0: start the download task
		intent.putExtra("extra_action",0);
		intent.putExtra("extra_url",mFilePath);
		intent.putExtra("extra_file_path",mDownloadDir.getPath());
		intent.putExtra("extra_file_name",mFileName);
		startService(intent);
	}

	/**
	 * Silent prefetch, started as soon as an update is known to be needed; its events are ignored
	 * until reactiveAfterDownload is set.
	 */
	private void downloadBackGround() {
		isDownloading = true;
		Intent intent = new Intent(this,DownloadService.class);
		intent.putExtra("extra_action",0);
		intent.putExtra("extra_url",mFilePath);
		intent.putExtra("extra_file_path",mDownloadDir.getPath());
		intent.putExtra("extra_file_name",mFileName);
		startService(intent);
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void downloadEvent(DownloadService.DownloadEvent event){
		// Drops events for other downloads, matched by URL, as well as action -1.
		if (event==null||event.getAction() == -1||!event.getUrl().equals(mFilePath)){
			AppLogs.i(TAG,"event == null: "+(event==null)+", !event.getUrl().equals(mFilePath): "+(!event.getUrl().equals(mFilePath))) ;
			return;
		}
		if (!reactiveAfterDownload) return;
		// Action codes follow the logged names: 0 started, 1 connecting, 2 connected, 3 progress,
		// 4 completed, 5 paused, 6 canceled, 7 failed. Only progress, completion, cancel and
		// failure change state.
		switch (event.getAction()){
			case 0:
				AppLogs.i(TAG,"ACTION_ONSTARTED" );
				break;
			case 1:
				AppLogs.i(TAG,"ACTION_ONCONNECTING" );

				break;
			case 2:
				AppLogs.i(TAG,"ACTION_ONCONNECTED" );

				break;
			case 3:
				AppLogs.i(TAG,"process"+event.getProcess() );
				firmwareDownloadDialog.setProcess(event.getProcess());
				// Progress ticks that arrive after isDownloading is cleared only move the dialog
				// bar and don't re-arm the watchdog.
				if (isDownloading) {
					mHandler.removeCallbacks(mDownloadTimer);
					startDownloadTimer();
				}
				break;
			case 4:
				AppLogs.i(TAG,"ACTION_ONCOMPLETED" );
				onDownloadSuc();
				break;
			case 5:
				AppLogs.i(TAG,"ACTION_ONPAUSED" );
				break;
			case 6:
				AppLogs.i(TAG,"ACTION_ONCANCELED" );
				exitDownloadError();
				break;
			case 7:
				AppLogs.i(TAG,"ACTION_ONFAILED" );
				exitDownloadError();
				break;
			default:
				break;
		}
	}

	private void onDownloadSuc() {
		// Ignores a completion event that arrives after the download was already handled or timed
		// out.
		if (!isDownloading )return;

		stopTimer();
		try{
			// The downloaded zip is checked again, so a corrupt or mismatched file ends in the
			// download error dialog instead of reaching the device.
			if (MD5Utils.computeMD5String(mZipFile).equals(mFileMd5)) {
				ZipUtils.unzip(mZipFile.getAbsolutePath(),mDownloadDir.getPath());
				isDownloading = false;
				Tracker.sendEvent("Settings", "Settings_Update_Download_Success");
				upLoadToDevice();
			}else {
				exitDownloadError();
			}
		}catch(IOException e){
			e.printStackTrace();
			exitDownloadError();
		}
	}
	/**
	 * Set on a successful upload; onChargeStateChange reads it to decide whether to hide the
	 * reminders.
	 */
	private boolean hasExitWithSuccess= false;
	/**
	 * Leaves isUpdate set, so a new attempt can only start through the dialog's buttons, which
	 * clear it.
	 */
	private void exitWithUpgradeError() {
		Tracker.sendEvent("Settings", "Settings_Update_Failed");
		AppLogs.d(TAG,"exitWithUpgradeError");
		dismissDialogs();
		showAlexDialog(getString(R.string.update_device_alert_update_fail_title),getString(R.string.update_device_alert_update_fail_content),getString(R.string.yes),getString(R.string.later_l));
	}

	private void exitDownloadError (){
		AppLogs.d(TAG,"exitDownloadError");
		// Does nothing once isDownloading is false. So when the timeout and a failed or canceled
		// event both arrive, only the first one shows the error.
		if(!isDownloading) return;
		Tracker.sendEvent("Settings", "Settings_Update_Download_Failed");
		isDownloading = false;
		dismissDialogs();
		showAlexDialog(getString(R.string.update_device_alert_download_fail_title),
				getString(R.string.update_device_alert_download_fail_content));
	}

	/**
	 * Clears the OTA flag and isUpdate, switches to the success screen and records the new
	 * version. It then restarts Bluetooth discovery when a device manager is available.
	 */
	private void exitWithSuccess() {
		AppLogs.d(TAG,"UpdateDeviceActivity");
		Tracker.sendEvent("Settings", "Settings_Update_Success");
		isUpdate = false;
		hasExitWithSuccess = true;
		CheckUpdatemanager.getInstance().setInOTA(false);
		dismissDialogs();
		showSucUI();
		onSuccess();
		BluetoothDeviceManager deviceManager = BluetoothTransferUtils.getInstance().getBluetoothDeviceManager();
		if (deviceManager!=null){
			deviceManager.startDiscovery();
		}
	}

	/**
	 * Saves that the new version needs no update and tells other subscribers through
	 * NeedUpdateEvent, then asks BLE to reconnect.
	 */
	private void onSuccess(){
		mCurrentVersion = mLatestVersion;
		CheckUpdatemanager.getInstance().saveNeedUpdate(mCurrentVersion, false);
		EventBus.getDefault().post(new NeedUpdateEvent(false));
		BLEConnManager.getInstance().reConnectAfterUpgrade();
	}

	/**
	 * The dialog can't be dismissed with back or a touch outside, so the user must choose retry or
	 * later, and either choice resets isUpdate.
	 */
	public AlertDialog createDialog(){
		AlertDialog.Builder mFailAlertDialogBuilder = new AlertDialog.Builder(this);
		mFailAlertDialogBuilder.setPositiveButton(getString(R.string.update_device_alert_positive), positiveCallback);
		mFailAlertDialogBuilder.setNegativeButton(getString(R.string.update_device_alert_negative), negativeCallback);
		mFailAlertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog =  mFailAlertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * Download failures use the default retry/later labels; upload failures pass yes/later
	 * instead.
	 */
	private void showAlexDialog(String title,String content){
		showAlexDialog(title,content,getString(R.string.update_device_alert_positive),getString(R.string.update_device_alert_negative));
	}


	private void showAlexDialog(final String title, final String content, final String positiveText, final String negativeText){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only one failure dialog shows at a time, so an error raised while it is visible
				// is dropped. Nothing is shown once the activity is finishing.
				if (mFailAlertDialog.isShowing() || isFinishing()) {
					return;
				}
				mFailAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveCallback);
				mFailAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeCallback);
				mFailAlertDialog.setTitle(title);
				mFailAlertDialog.setMessage(content);
				mFailAlertDialog.show();
				AppLogs.d(TAG, "FailAlertDialog.show()");
			}
		});
	}

	/**
	 * The watchdog is stopped right away, but the dialogs are dismissed later on the UI thread.
	 */
	private void dismissDialogs(){
		stopTimer();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (firmwareUpdateDialog!=null && firmwareUpdateDialog.isShowing() && !isFinishing()){
					firmwareUpdateDialog.dismiss();
				}
				if (firmwareDownloadDialog!=null && firmwareDownloadDialog.isShowing() && !isFinishing()){
					firmwareDownloadDialog.dismiss();
				}
			}
		});
	}


	/**
	 * Watchdog for a stalled download: the base run dismisses the dialogs and pauses the download,
	 * then this shows the download error.
	 */
	private TimeoutRunnale mDownloadTimer = new TimeoutRunnale(){
		@Override
		public void run() {
			super.run();
			AppLogs.i(TAG, "downloadToUpgrade time out");
			exitDownloadError();
		}
	};

	/**
	 * Same pattern for the upload, ending in the update-failed dialog.
	 */
	private TimeoutRunnale mUpdateTimer = new TimeoutRunnale(){
		@Override
		public void run() {
			super.run();
			AppLogs.i(TAG, "update time out");
			exitWithUpgradeError();
		}
	};

	/**
	 * Shared timeout work: close the progress dialogs and send the pause request to
	 * DownloadService.
	 */
	private class TimeoutRunnale implements Runnable{
		@Override
		public void run(){
			dismissDialogs();
			release();
		}
	}

}
