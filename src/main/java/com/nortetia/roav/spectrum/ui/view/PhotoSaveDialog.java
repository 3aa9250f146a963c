/*
 * Dialog that shows the last captured parking photo and its take time. In onCreate it picks a
 * cache file from the paired device name. It closes itself if there is no matching name or no
 * file. Otherwise loadPhoto decodes the bitmap on a new thread and posts the result to a
 * main-looper handler, which sets the image and a formatted or raw time string.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.BaseStyleDialog;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.R;
import com.zenvaria.app.roav.fmplayer_f2.utils.CaptureBitmapUtil;
import com.nortetia.roav.spectrum.ui.findcar.FindCarUtils;

import java.io.File;
import java.util.Date;

public class PhotoSaveDialog extends BaseStyleDialog {

    private static final String TAG = "PhotoSaveDialog";


    private TextView photoTakeTime;
    private ImageView savePhoto;

    private Handler handler;

    private File captureImageFile;


    public PhotoSaveDialog(Context context) {
        super(context);
    }

    private String path;

    private CommonPreferenceUtil preferenceUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_saved_photo);


        photoTakeTime = findViewById(R.id.photo_take_time);
        savePhoto = findViewById(R.id.save_photo);
        findViewById(R.id.close).setOnClickListener(view -> dismiss());

        // Bound to the main looper so the worker thread can post view updates back to the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());


        preferenceUtil = CommonPreferenceUtil.getIntance(getContext());

        // The capture file depends on the paired device name prefix, compared case-insensitively;
        // with any other name there is no capture file and the dialog closes at once.
        String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        if (deviceName.startsWith("ROAV SPECTRUM")) {
            captureImageFile = new File(getContext().getExternalCacheDir(), "F1RecordPicture.jpg");
        } else if (deviceName.startsWith("ROAV HALO")) {
            captureImageFile = new File(getContext().getExternalCacheDir(), "F1WRecordPicture.jpg");
        }

        if (captureImageFile == null) {
            dismiss();
            return;
        }

        path = captureImageFile.getAbsolutePath();

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        loadPhoto();


    }


    /**
     * Runs only after captureImageFile has been set; a missing file closes the dialog before any
     * thread starts.
     */
    private void loadPhoto() {
        if (!captureImageFile.exists()) {
            dismiss();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the UI thread; a null bitmap leaves the image and time views
                // untouched.
                Bitmap bitmap = CaptureBitmapUtil.getCaptureBitmap(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            savePhoto.setImageBitmap(bitmap);
                            String time = CaptureBitmapUtil.getBitmapTakeTime(path);

                            AppLogs.d(TAG, "time " + time);
                            // With no readable take time, the photo stays visible but the time
                            // text is left empty.
                            if (time == null) {
                                return;
                            }
                            Date date = FindCarUtils.getPhotoDate(time);
                            AppLogs.d(TAG, "photoDate " + date);
                            // If the time string cannot be parsed into a Date, it is shown as read
                            // rather than formatted.
                            if (date == null) {
                                photoTakeTime.setText(time);
                            } else {
                                photoTakeTime.setText(FindCarUtils.getFormatTimeMMSSHHMMYY(getContext(), date));
                            }


                        }
                    }
                });
            }
        }).start();
    }
}
