/*
 * Shows the captured image kept by FindCarConfigManager, decoding it on a worker thread and
 * setting it on the UI thread. Back and delete both detach the image and recycle the bitmap before
 * finishing. Delete also removes the file and posts PhotoExistChangeVo(false) on EventBus, so
 * subscribers learn that the photo is gone.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.CaptureBitmapUtil;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class RecordPictureActivity extends BaseRoavVivaActivity {
    ImageView recordPicture;
    private File recordFile;
    /**
     * Written by the decoding thread and read by the click handlers on the UI thread; it stays
     * null until decoding ends.
     */
    Bitmap captureBitmap;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_show_record_picture;
    }

    @Override
    protected void initData() {
        recordPicture = (ImageView) findViewById(R.id.record_picture);
        initPicture();
        initListener();
    }

    private void initPicture() {
        recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        // With no file, or a file that does not exist, nothing is decoded and the image view stays
        // empty.
        if (recordFile != null && recordFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filePath = recordFile.getAbsolutePath();
                    captureBitmap = CaptureBitmapUtil.getCaptureBitmap(filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap is checked again here because it may be null, or may
                            // already have been recycled by a button tap before this runnable ran.
                            if (captureBitmap != null && !captureBitmap.isRecycled()) {
                                recordPicture.setImageBitmap(captureBitmap);
                            }
                        }
                    });
                }
            }).start();

        }
    }

    private void initListener() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captureBitmap != null) {
                    // The view lets go of the bitmap before it is recycled, so it never draws a
                    // recycled bitmap.
                    recordPicture.setImageBitmap(null);
                    captureBitmap.recycle();
                }
                finish();
            }
        });
        findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captureBitmap != null) {
                    recordPicture.setImageBitmap(null);
                    captureBitmap.recycle();
                }
                // The file is deleted even when the bitmap was never loaded.
                FileUtils.deleteFiles(recordFile);
                EventBus.getDefault().post(new PhotoExistChangeVo(false));
                finish();
            }
        });
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

}
