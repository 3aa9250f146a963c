/*
 * Dialog that shows the saved parking photo together with the time it was recorded. The layout is
 * inflated and its time text is set in the constructor. The photo file is decoded on a new thread
 * and the bitmap is set back on the UI thread, so the dialog can appear before the image does.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.qc.app.common.utils.DateFormatUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.io.File;

public class CurrentPictureDialog extends Dialog {

    public CurrentPictureDialog(Context context) {
        // Theme 0 makes Dialog use the default dialog theme from the context.
        this(context,0);
    }

    public CurrentPictureDialog(Context context, int themeResId) {
        super(context, themeResId);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.f2_layout_current_picture, null);
        ImageView closeIv = v.findViewById(R.id.close_iv);
        ImageView recordPicture = v.findViewById(R.id.record_picture);
        TextView imageTimeTv=v.findViewById(R.id.image_time_tv);
        // The time text comes from the stored picture time, not from the image file.
        imageTimeTv.setText( DateFormatUtils.formatTime(PreferenceUtil.getIntance().getRecordPictureTime()));
        getCurrentPhoto(context,recordPicture);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Added with full width and wrap-content height, and the close icon is the only control
        // that dismisses the dialog.
        addContentView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Does nothing when there is no capture file or it is missing on disk. The context must be an
     * Activity, because the worker thread casts it to post the result.
     */
    private void getCurrentPhoto(Context context,final ImageView imageView) {
        final File fileCapture = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (fileCapture != null && fileCapture.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = CaptureBitmapUtil.getCaptureBitmap(fileCapture.getAbsolutePath());
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed decode leaves the image view as the layout defines it.
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }).start();
        }

    }
}
