package com.nortetia.roav.spectrum.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment base of the spectrum home screens: inflates getLayout, then lets initViews look up the
 * views with findViewById.
 */
public abstract class BaseRoavVivaFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    protected FragmentActivity mActivity;

    private View mRootView;

    protected abstract int getLayout();

    protected abstract void initViews();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept after detach, unlike getActivity(), which runOnUiThread checks.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayout(), container, false);
        // Runs after mRootView is set, so findViewById works inside initViews. Views looked up
        // before this point would hit a null root.
        initViews();
        return mRootView;
    }

    /**
     * Looks up a view in this fragment's layout; valid from initViews until the view is destroyed.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    /** Runs on the main thread while the fragment is attached; dropped once it is detached. */
    public void runOnUiThread(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(runnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once this is cleared, findViewById throws a NullPointerException instead of handing back
        // views of a destroyed layout.
        mRootView = null;
    }
}
