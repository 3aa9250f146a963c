/*
 * Shows the captured find-car photo and lets the user delete it. The file comes from
 * FindCarConfigManager and is decoded on a new thread; the bitmap is then handed to the ImageView
 * on the UI thread. Deleting posts a PhotoExistChangeVo(false) on the default EventBus before the
 * screen closes.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.CaptureBitmapUtil;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class RecordPictureActivity extends BaseRoavVivaActivity {

    ImageView recordPicture;

    private File recordFile;

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_show_record_picture;
    }

    @Override
    protected void initData() {
        recordPicture = findViewById(R.id.record_picture);
        initPicture();
        initListener();
    }

    private void initPicture() {
        recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        // Without an existing file, nothing is loaded and the image view stays empty; a null
        // bitmap from the decoder is ignored the same way.
        if (recordFile != null && recordFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decoding runs off the UI thread; only setImageBitmap is posted back with
                    // runOnUiThread.
                    final Bitmap bitmap = CaptureBitmapUtil.getCaptureBitmap(recordFile.getAbsolutePath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                recordPicture.setImageBitmap(bitmap);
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
                finish();
            }
        });
        findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.deleteFiles(recordFile);
                // Subscribers learn the photo is gone before this screen finishes.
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
