/*
 * Modal dialog showing a title, a message, a progress bar and a percentage label. The constructor
 * keeps the title and message, and onCreate applies them once the layout is inflated. setProcess
 * then updates the label and the bar.
 */
package com.nortetia.roav.spectrum.ota;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qc.app.common.utils.BaseStyleDialog;
import com.qc.app.common.utils.UiUtils;
import com.nortetia.roav.spectrum.R;

public class FirmwareUpdateDialog extends BaseStyleDialog {
    TextView mTvUpdateDialogTitle;
    TextView mTvUpdateDialogContent;
    TextView mTvUpdateDialogProcess;
    ProgressBar mPbUpdateDialog;

    private String mContent;
    private String mTitle;
    public FirmwareUpdateDialog(Context context, String title, String content) {
        super(context);
        mTitle = title;
        mContent = content;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // Neither the back button nor an outside touch closes it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mTvUpdateDialogTitle =  findViewById(R.id.tv_update_dialog_title);
        mTvUpdateDialogContent =  findViewById(R.id.tv_update_dialog_content);
        mTvUpdateDialogProcess =  findViewById(R.id.tv_update_dialog_process);
        mPbUpdateDialog =  findViewById(R.id.pb_update_dialog);
        mTvUpdateDialogTitle.setText(mTitle);
        mTvUpdateDialogContent.setText(mContent);
    }

    /**
     * Call only after the dialog is shown, because the views are null until onCreate. Example:
     * progress 42 gives the label text followed by (42%), where %% writes a literal percent sign.
     */
    public void setProcess(int progress){
        mTvUpdateDialogProcess.setText(String.format("%s(%d%%)", UiUtils.getString(R.string.update_device_process), progress));
        mPbUpdateDialog.setProgress(progress);
    }
}
