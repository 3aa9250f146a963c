/*
 * Bluetooth page of the second guide flow. initView saves 1 as the initial-process step and labels
 * the button from the current adapter state. When Bluetooth is on, a tap moves GuideActivity to
 * page 2; otherwise it launches the system enable request. onActivityResult updates the label from
 * the result code and moves to page 2 in both cases.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f2guide;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.GuideActivity;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

public class Guide3Fragment extends Fragment {
    /**
     * This has the same value F1Guide2Fragment uses; it only needs to match this fragment's own
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1010;
    private TextView nextTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_guide_3, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        // Each page in this flow saves one less than the index it passes to showFragments: 1 here
        // before showing page 2, and 2 on the location page before showing page 3.
        CommonPreferenceUtil.getIntance(getContext()).setInitialProcess(1);
        nextTv = inflate.findViewById(R.id.guide3_music);
        if (BluetoothUtil.isBluetoothEnable()) {
            nextTv.setText(getString(R.string.begin_use));
        } else {
            nextTv.setText(getString(R.string.allow_bluetooth_permission));
        }
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked again on each tap instead of relying on the label, which
                // was set only once at inflation.
                if (BluetoothUtil.isBluetoothEnable()) {
                    ((GuideActivity) getActivity()).showFragments(2);
                } else {
                    openBt();//开启蓝牙
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    nextTv.setText(getString(R.string.begin_use));
                } else {
                    nextTv.setText(getString(R.string.allow_bluetooth_permission));
                }
                ((GuideActivity) getActivity()).showFragments(2);
                break;
        }
    }

    private void openBt() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // 请求开启蓝牙, 结果在onActivityResult中处理
        if(!(getContext() instanceof Activity)){
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
}
