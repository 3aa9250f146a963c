package com.zenvaria.app.roav.fmplayer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.fragments.f2guide.Guide2Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f2guide.Guide3Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f2guide.Guide4Fragment;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * First-run guide of the F2 and F3: step 1 turns Bluetooth on (Guide3Fragment), step 2 asks for
 * location (Guide2Fragment), step 3 opens the device's home (Guide4Fragment). Each step stores
 * its number as the initial process, and the guide resumes there.
 */
public class GuideActivity extends AppCompatActivity {
    /**
     * Step n is steps[n - 1], so step 1 is Guide3Fragment.
     */
    private final Fragment[] steps = {new Guide3Fragment(), new Guide2Fragment(), new Guide4Fragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Only the lower bound is raised: 0 or less starts at step 1, and showFragments expects 1
        // to 3.
        showFragments(Math.max(1, CommonPreferenceUtil.getIntance(this).getInitialProcess()));
    }

    /** Shows step {@code step} (1 to 3). */
    public void showFragments(int step) {
        // commitAllowingStateLoss allows a step switch after onSaveInstanceState without throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.guide_container, steps[step - 1])
                .commitAllowingStateLoss();
    }
}
