package com.alipay.zoloz.zface.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.alipay.zoloz.zface.ui.flow.GuidePhase;

/**
 * The guide's animations as GuideController drives them.
 */
public interface AnimationController {
    /**
     * Adds the animation views to the root and loads the animation chain.
     */
    void initialization(RelativeLayout relativeLayout, Context context);

    void setOnAnimationChangeListener(OnAnimationChangeListener onAnimationChangeListener);

    /**
     * Plays the scan phase from its start.
     */
    void start();

    void stop();

    /**
     * Moves the chain to the given phase.
     */
    void update(GuidePhase status);

    /**
     * A new view playing the timeout alert, for the caller to show.
     */
    View getTimeoutView();

    interface OnAnimationChangeListener {
        /**
         * A phase's first animation has started.
         */
        void onPhaseChanged(GuidePhase phase);

        /**
         * The chain has no next animation.
         */
        void onAnimationComplete();
    }
}
