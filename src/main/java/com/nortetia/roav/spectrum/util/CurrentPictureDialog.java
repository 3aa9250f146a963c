/*
 * Shows a dialog with a close button and an image loaded from the file that FindCarConfigManager
 * reports. The constructor inflates the layout and wires the close button to dismiss(). It then
 * starts loading the image before adding the view as content. The bitmap is decoded on a new
 * background thread and set on the view through the Activity's UI thread. The Context passed in
 * must therefore be an Activity.
 */
package com.nortetia.roav.spectrum.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortetia.roav.spectrum.R;
import com.zenvaria.app.roav.fmplayer_f2.utils.CaptureBitmapUtil;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;

import java.io.File;

public class CurrentPictureDialog extends Dialog {


    public CurrentPictureDialog(Context context) {
        // A theme id of 0 lets Dialog fall back to its default dialog theme.
        this(context, 0);
    }

    public CurrentPictureDialog(final Context context, int themeResId) {
        super(context, themeResId);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_current_picture, null);
        ImageView closeIv = (ImageView) view.findViewById(R.id.close_iv);
        final ImageView recordPictureIv = view.findViewById(R.id.record_picture);
        // Loading only needs the view reference captured here, so it can start before the view is
        // attached to the dialog.
        getCurrentPhoto(context, recordPictureIv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void getCurrentPhoto(final Context context, final ImageView recordPictureIv) {
        final File recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        // With no file, or a file that is gone, the image view keeps whatever the layout gives it
        // and no thread is started.
        if (recordFile == null || !recordFile.exists()) {
            return;
        }
        // Decoding runs off the main thread so opening the dialog does not block on file I/O. The
        // result is posted back because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = CaptureBitmapUtil.getCaptureBitmap(recordFile.getAbsolutePath());
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If decoding gives no bitmap, the view is left unchanged.
                        if (bitmap != null) {
                            recordPictureIv.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }
}
