package com.elvarel.launcher.utils;

import android.animation.Animator;

/**
 * Empty defaults, so a listener overrides only the callbacks it needs.
 */
public abstract class AnimatorListenerWrapper implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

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
