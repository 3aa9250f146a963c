/*
 * Dialog that shows the captured parking photo and the time it was taken. The constructor inflates
 * the layout, sets the time text and close button, and starts getCurrentPhoto, which decodes the
 * image on a new thread and posts the bitmap back on the Activity UI thread.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import com.zenvaria.app.roav.fmplayer_f2.utils.CaptureBitmapUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.qc.app.common.utils.DateFormatUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.io.File;

public class CurrentPictureDialog extends Dialog {

    /**
     * Theme 0 makes Dialog use its default dialog theme.
     */
    public CurrentPictureDialog(Context context) {
        this(context, 0);
    }

    public CurrentPictureDialog(final Context context, int themeResId) {
        super(context, themeResId);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.f3_layout_current_picture, null);
        ImageView closeIv = (ImageView) layout.findViewById(R.id.close_iv);
        final ImageView recordPictureIv = (ImageView) layout.findViewById(R.id.record_picture);
        TextView imageTimeTv = (TextView) layout.findViewById(R.id.image_time_tv);

        // Returns at once; the image view stays empty until the background decode finishes.
        getCurrentPhoto(context, recordPictureIv);

        Long recordCameraTime = PreferenceUtil.getIntance().getRecordPictureTime();
        imageTimeTv.setText(DateFormatUtils.formatTime(recordCameraTime));

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does nothing when no capture file exists. The context must be an Activity, since the result
     * is posted with runOnUiThread after a cast.
     */
    private void getCurrentPhoto(final Context context, final ImageView recordPictureIv) {
        File file = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (file != null && file.exists()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap capturedBitmap = CaptureBitmapUtil.getCaptureBitmap(file.getAbsolutePath());
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed decode leaves the image view unchanged.
                            if (capturedBitmap != null){
                                recordPictureIv.setImageBitmap(capturedBitmap);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
