/*
 * Loops a Lottie composition until stopped. A plain stop only marks it, and playback is cancelled
 * at the next loop boundary unless the step is interruptible, which cancels at once. Either way
 * the end callback reports to the manager, which picks the next step.
 */
package com.alipay.zoloz.zface.ui.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

public class CircleAnimation extends LottieAnimation {

    /**
     * 是否停止了播放
     */
    private boolean isStop = false;

    public CircleAnimation(LottieAnimationView animationView, String name, String jsonName) {
        super(animationView, name, jsonName);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Drops a load still queued on the handler so that it cannot replay this step after its
        // end.
        mHandler.removeCallbacks(mLoadAnimationRunnable);
        // Clears the mark so the next start loops again.
        isStop = false;
        if (mOnAnimationCallback != null) {
            mOnAnimationCallback.onAnimationEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // A pending stop takes effect here, at the end of a full loop.
        if (isStop) {
            mAnimationView.cancelAnimation();
        } else {
            super.onAnimationRepeat(animation);
        }
    }

    @Override
    public void stop() {
        isStop = true;
        if (isInterrupt) {
            mAnimationView.cancelAnimation();
        }
    }

    @Override
    public void start() {
        // Loading runs on the handler, and the view is set up only once the task delivers the
        // composition.
        mHandler.post(mLoadAnimationRunnable);
    }

    private Runnable mLoadAnimationRunnable = new Runnable() {

        @Override
        public void run() {
			getLottieTask().addListener(new LottieListener<LottieComposition>() {

                @Override
                public void onResult(LottieComposition composition) {
                    mAnimationView.setComposition(composition);
                    // An infinite repeat count means this step ends only through a cancel.
                    mAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                    mAnimationView.setRepeatMode(ValueAnimator.RESTART);
                    mAnimationView.resumeAnimation();
                }
            });
        }
    };
}
