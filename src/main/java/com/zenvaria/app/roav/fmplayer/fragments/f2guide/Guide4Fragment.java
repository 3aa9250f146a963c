/*
 * Final page of the second guide flow: it saves step 3. On a tap, it marks the guide as finished,
 * opens a main screen chosen from the saved device's MAC address, and finishes the guide activity.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f2guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

public class Guide4Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_guide_4, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        CommonPreferenceUtil.getIntance(getContext()).setInitialProcess(3);
        TextView textView = inflate.findViewById(R.id.guide4_voltage);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo();
            }
        });
    }

    private void readyGo() {
        CommonPreferenceUtil.getIntance(getContext()).setGuidePage(true);
        Intent intent = new Intent();
        // The header of the saved MAC address is tested with isCanConnectDevice against 2 first,
        // then 3. F2MainActivity wins when both match and is also the fallback when neither does,
        // so only a header that matches 3 and not 2 reaches F3MainActivity.
        if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(CommonPreferenceUtil.getIntance(getContext()).getMacAddress()))) {
            intent.setClass(getContext(), F2MainActivity.class);
        } else if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(CommonPreferenceUtil.getIntance(getContext()).getMacAddress()))) {
            intent.setClass(getContext(), F3MainActivity.class);
        } else {
            intent.setClass(getContext(), F2MainActivity.class);
        }
        startActivity(intent);
        getActivity().finish();
    }
}
