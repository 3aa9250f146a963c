package com.nortetia.roav.spectrum.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.spectrum.R;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * Home page shown when no charger is saved: it asks the user to add one and opens the device
 * page, the same way as the title bar's add button.
 */
public class NoDeviceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_device, container, false);
        view.findViewById(R.id.no_device_add_button).setOnClickListener(v -> {
            // Drops any current BLE link before the device page opens.
            BLEConnManager.getInstance().forceDisConnect();
            // Stored before navigating, so the flag is already set when the device page opens.
            CommonPreferenceUtil.getIntance(getContext()).setJumpDevice(true);
            ARouter.getInstance().build("/roav_bt/device").navigation();
        });
        return view;
    }
}
