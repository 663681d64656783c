package com.alipay.zoloz.zface.ui.animation;

import android.animation.Animator;

/**
 * Listens on the shared Lottie view and hands its events to the animation now playing, which
 * AnimationManager sets before it starts.
 */
public class ProxyAnimatorListener implements Animator.AnimatorListener {

    private AbsAnimation mAnimation;

    public void setAnimation(AbsAnimation animation) {
        mAnimation = animation;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mAnimation.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mAnimation.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mAnimation.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        mAnimation.onAnimationRepeat(animation);
    }
}
