package com.zenvaria.app.roav.fmplayer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.fragments.f1guide.F1Guide1Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f1guide.F1Guide2Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f1guide.F1Guide3Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f1guide.F1Guide4Fragment;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * First-run guide of the Spectrum, Halo and Lite: pages 0 to 3 (F1Guide1..4Fragment). Each page
 * stores its index as the boot page flow, and the guide resumes there.
 */
public class F1GuideActivity extends AppCompatActivity {
    /**
     * Array position equals the stored boot page flow value, so pages[0] is F1Guide1Fragment.
     */
    private final Fragment[] pages = {new F1Guide1Fragment(), new F1Guide2Fragment(), new F1Guide3Fragment(), new F1Guide4Fragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The stored value is clamped to 0..3 (for example, -1 gives 0 and 7 gives 3), so it can
        // never index outside pages.
        showFragments(Math.min(pages.length - 1, Math.max(0, CommonPreferenceUtil.getIntance(this).getBootPageFlow())));
    }

    /** Shows page {@code index} (0 to 3). */
    public void showFragments(int index) {
        // commitAllowingStateLoss lets a page switch after onSaveInstanceState without throwing;
        // the stored flow resumes the guide.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.guide_container, pages[index])
                .commitAllowingStateLoss();
    }
}
