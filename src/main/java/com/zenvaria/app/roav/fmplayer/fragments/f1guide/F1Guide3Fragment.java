/*
 * Third F1 guide page, which asks for location access before the guide goes on. initView saves
 * step 2, then sets the label and the isPermission flag from whether fine location is already
 * granted. On a tap, the listener either moves straight to page 3 or runs the RxPermissions
 * request. The request's callback refreshes the label and the flag, then moves to page 3 whatever
 * the answer.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f1guide;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.F1GuideActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class F1Guide3Fragment extends Fragment {
    /**
     * This cached grant state decides what a tap does. Only initView and the permission callback
     * update it, so a change the user makes in system settings is not seen until the view is
     * recreated.
     */
    private boolean isPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.view_guide_two, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        CommonPreferenceUtil.getIntance(getContext()).setBootPageFlow(2);
        final TextView nextTv = inflate.findViewById(R.id.f1_find_car);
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
                    ((F1GuideActivity) getActivity()).showFragments(3);
                } else {
                    checkLocationPermission(nextTv);
                }
            }
        });
    }

    private void checkLocationPermission(final TextView nextTv) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // RxPermissions emits a single Boolean here, and it is true only when both fine and coarse
        // location are granted.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        Log.d("MISS", "");
                        if (granted) {
                            nextTv.setText(getString(R.string.begin_use));
                            isPermission = true;
                        } else {
                            nextTv.setText(getString(R.string.allow_permission));
                            isPermission = false;
                        }
                        ((F1GuideActivity) getActivity()).showFragments(3);
                    }
                });
    }

    /**
     * Only fine location is checked here, while the request above asks for fine and coarse
     * together.
     */
    public boolean isShowLocationPermission() {
        boolean isHavePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED; //是否已经授权过
        return isHavePermission;
    }
}
