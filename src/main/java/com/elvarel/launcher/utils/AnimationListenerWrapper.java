package com.elvarel.launcher.utils;

import android.view.animation.Animation;

/**
 * Empty defaults, so a listener overrides only the callbacks it needs.
 */
public abstract class AnimationListenerWrapper implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
