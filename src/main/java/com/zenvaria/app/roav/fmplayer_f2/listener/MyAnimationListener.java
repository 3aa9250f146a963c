package com.zenvaria.app.roav.fmplayer_f2.listener;

import android.animation.Animator;

/**
 * An Animator listener with empty callbacks, so callers override only the ones they need.
 */
public class MyAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * When cancel() is called, Animator reports onAnimationCancel and then onAnimationEnd, so an
     * override here runs on cancel too.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
