/*
 * First page of the F1 guide: it inflates the intro layout and saves 0 as the guide position.
 * Tapping the next button asks the hosting F1GuideActivity to show the fragment at index 1.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f1guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.F1GuideActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

public class F1Guide1Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.view_guide_zero, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        // This runs on every view creation, so coming back to this page resets the saved position
        // to 0.
        CommonPreferenceUtil.getIntance(getContext()).setBootPageFlow(0);
        TextView f1SpeedNext = inflate.findViewById(R.id.f1_speed_next);
        f1SpeedNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((F1GuideActivity) getActivity()).showFragments(1);
            }
        });

    }
}
