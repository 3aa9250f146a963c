/*
 * Second F1 guide page, which picks a battery image and a button label from the saved Bluetooth
 * device name and gets Bluetooth turned on before moving on. initView saves step 1, sets the image
 * and label, and wires the button. With Bluetooth on, a name starting with SPECTRUMLITE ends the
 * guide and opens HomeActivity, and any other name asks F1GuideActivity for page 2. With Bluetooth
 * off, the button launches the system enable request, and onActivityResult then takes that same
 * SPECTRUMLITE-or-page-2 branch whatever the result code.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f1guide;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.F1GuideActivity;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;

public class F1Guide2Fragment extends Fragment {
    /**
     * This request code links openBt's launch to its case in onActivityResult; any other request
     * code passes through the switch without effect.
     */
    private static final int REQUEST_ENABLE_BT = 1010;
    private TextView nextTv;
    /**
     * initView sets this, and the click listener and onActivityResult read from it, so each of
     * them re-reads the device name when it runs.
     */
    private CommonPreferenceUtil preferenceUtil;
    private ImageView guideBatteryIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.view_guide_one, container, false);
        initView(inflate);
        return inflate;
    }


    private void initView(View inflate) {
        preferenceUtil = CommonPreferenceUtil.getIntance(inflate.getContext());
        preferenceUtil.setBootPageFlow(1);
        nextTv = inflate.findViewById(R.id.f1_mode_next);
        guideBatteryIv = inflate.findViewById(R.id.guide_battery);
        String deviceName = preferenceUtil.getBluetoothDeviceName();
        // Upper-casing makes the prefix checks below ignore case: a stored "Roav Halo X" becomes
        // "ROAV HALO X" and takes the HALO branch. A name that matches neither prefix keeps the
        // layout's default image.
        deviceName = deviceName.toUpperCase();
        if (deviceName.startsWith("ROAV SPECTRUM") || deviceName.startsWith("SPECTRUMLITE")) {
            guideBatteryIv.setImageResource(R.drawable.bg3);
        } else if (deviceName.startsWith("ROAV HALO")) {
            guideBatteryIv.setImageResource(R.mipmap.ic_f1w_bg3);
        }

        // The label reflects the Bluetooth state only at inflation time, so the click handler
        // checks the state again on each tap.
        if (BluetoothUtil.isBluetoothEnable()) {
            if (deviceName.startsWith("SPECTRUMLITE")) {
                nextTv.setText(getString(R.string.start_roav));
            } else {
                nextTv.setText(getString(R.string.begin_use));
            }
        } else {
            nextTv.setText(getString(R.string.allow_bluetooth_permission));
        }
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothUtil.isBluetoothEnable()) {
                    if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
                        CommonPreferenceUtil.getIntance(getContext()).setGuidePage(true);
                        startActivity(new Intent(getContext(), HomeActivity.class));
                        getActivity().finish();
                    } else {
                        ((F1GuideActivity) getActivity()).showFragments(2);
                    }
                } else {
                    openBt();//开启蓝牙
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name is read before the switch, so it is fetched even for request codes this method
        // ignores.
        String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    if (deviceName.startsWith("SPECTRUMLITE")) {
                        nextTv.setText(getString(R.string.start_roav));
                    } else {
                        nextTv.setText(getString(R.string.begin_use));
                    }
                } else {
                    nextTv.setText(getString(R.string.allow_bluetooth_permission));
                }
                // This runs after the label update for both result codes, so a denied request
                // still moves off this page.
                if (deviceName.startsWith("SPECTRUMLITE")) {
                    CommonPreferenceUtil.getIntance(getContext()).setGuidePage(true);
                    startActivity(new Intent(getContext(), HomeActivity.class));
                    getActivity().finish();
                } else {
                    ((F1GuideActivity) getActivity()).showFragments(2);
                }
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
