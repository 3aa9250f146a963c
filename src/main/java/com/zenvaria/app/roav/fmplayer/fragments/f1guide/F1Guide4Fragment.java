/*
 * Last F1 guide page: it saves step 3, and when its button is tapped it marks the guide as done,
 * opens HomeActivity and finishes the hosting guide activity.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f1guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;

public class F1Guide4Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.view_guide_three, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        CommonPreferenceUtil.getIntance(getContext()).setBootPageFlow(3);
        TextView textView = inflate.findViewById(R.id.f1_track_battery);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide-done flag is saved before HomeActivity starts, so the finished state
                // is stored even though the guide activity is closed right after.
                CommonPreferenceUtil.getIntance(getContext()).setGuidePage(true);
                startActivity(new Intent(getContext(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }
}
