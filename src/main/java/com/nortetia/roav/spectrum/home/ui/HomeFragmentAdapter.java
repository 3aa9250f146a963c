package com.nortetia.roav.spectrum.home.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of HomeFragment's ViewPager, one per tab fragment. HomeFragment builds a new adapter with a
 * new list when the device model changes, so a page is identified by its fragment, not its position.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    private final List<HomeSubFragment> fragments;

    public HomeFragmentAdapter(FragmentManager fm, List<HomeSubFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the fragment's identity hash. A fragment from a new list gets a new id, so the
        // pager does not reuse the old page at the same position.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
