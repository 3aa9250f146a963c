/*
 * Location permission page of the second guide flow, hosted by GuideActivity. initView saves 2 as
 * the initial-process step, labels the button from whether fine location is already granted, and
 * caches that result in isPermission. A tap either moves to page 3 or requests fine and coarse
 * location through RxPermissions. The callback updates the label and the flag, then moves to page
 * 3 whichever way the user answered.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f2guide;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.GuideActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class Guide2Fragment extends Fragment {
    /**
     * This is true once fine location is known to be granted. A tap reads it instead of checking
     * again, so it holds the result of the last check or request.
     */
    private boolean isPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_guide_2, container, false);
        initView(inflate);
        return inflate;
    }


    private void initView(View inflate) {
        // This flow saves its step through setInitialProcess, not through the setBootPageFlow
        // calls the F1 pages use.
        CommonPreferenceUtil.getIntance(getContext()).setInitialProcess(2);
        final TextView nextTv = inflate.findViewById(R.id.guide2_find_car);
        if (isShowLocationPermission()) {
            nextTv.setText(getString(R.string.begin_use));
            isPermission = true;
        } else {
            nextTv.setText(getString(R.string.allow_permission));
            isPermission = false;
        }
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermission) {
                    ((GuideActivity) getActivity()).showFragments(3);
                } else {
                    checkLocationPermission(nextTv);
                }
            }
        });
    }


    private void checkLocationPermission(final TextView nextTv) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // The Boolean passed to the callback is true only when both requested location permissions
        // are granted.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            nextTv.setText(getString(R.string.begin_use));
                            isPermission = true;
                        } else {
                            nextTv.setText(getString(R.string.allow_permission));
                            isPermission = false;
                        }
                        ((GuideActivity) getActivity()).showFragments(3);
                    }
                });
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked, so a grant of coarse location alone still returns
     * false and the button keeps asking.
     */
    public boolean isShowLocationPermission() {
        boolean isHavePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED; //是否已经授权过
        return isHavePermission;
    }
}
