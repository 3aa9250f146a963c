/*
 * Shows the saved parking photo and lets the user delete it. The image file comes from
 * FindCarConfigManager and is decoded on a worker thread, then set on the ImageView from the UI
 * thread. Deleting removes the file, posts PhotoExistChangeVo(false) on the default EventBus so
 * subscribers can react, and closes the screen.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.graphics.Bitmap;

import com.zenvaria.app.roav.fmplayer_f2.utils.CaptureBitmapUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.ui.findcar.model.PhotoExistChangeVo;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class RecordPictureActivity extends BaseRoavVivaActivity {
    ImageView recordPicture, backIv, deleteIv;
    private File recordFile;

    @Override
    protected int getLayout() {
        return R.layout.activity_show_record_picture;
    }

    @Override
    protected void initViews() {
        recordPicture = findViewById(R.id.record_picture);
        backIv = findViewById(R.id.backBtn);
        deleteIv = findViewById(R.id.deleteBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPicture();
        initListener();

    }

    private void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtn();
            }
        });
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBtn();
            }
        });
    }

    /**
     * If there is no file, or it is missing on disk, the image view keeps whatever the layout
     * shows.
     */
    private void initPicture() {
        recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (recordFile != null && recordFile.exists()) {
            // Decoding runs off the main thread. A null bitmap from CaptureBitmapUtil leaves the
            // view unchanged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap captureBitmap = CaptureBitmapUtil.getCaptureBitmap(recordFile.getAbsolutePath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (captureBitmap != null) {
                                recordPicture.setImageBitmap(captureBitmap);
                            }
                        }
                    });
                }
            }).start();

        }
    }


    public void backBtn() {
        finish();
    }

    /**
     * The event is posted and the screen closed whatever FileUtils.deleteFiles does with
     * recordFile.
     */
    public void deleteBtn() {
        FileUtils.deleteFiles(recordFile);
        EventBus.getDefault().post(new PhotoExistChangeVo(false));
        finish();
    }
}
