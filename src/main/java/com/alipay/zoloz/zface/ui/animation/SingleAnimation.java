/*
 * Plays a Lottie composition once on the shared view. Loading is posted to the manager's handler,
 * and its end is reported to the manager through the callback.
 */
package com.alipay.zoloz.zface.ui.animation;

import android.animation.Animator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

/**
 * Plays once. A non-interruptible stop leaves it to finish, and the chain advances from its end
 * callback. An interruptible stop also keeps a composition still loading from playing.
 */
public class SingleAnimation extends LottieAnimation {

    /**
     * Set only by an interruptible stop, and cleared by each start.
     */
    private boolean isStopped = false;

    public SingleAnimation(LottieAnimationView animationView, String name, String jsonName) {
        super(animationView, name, jsonName);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Drops a load still queued, so it cannot replay this step after its end has been
        // reported.
        mHandler.removeCallbacks(mLoadAnimationRunnable);
        if (mOnAnimationCallback != null) {
            mOnAnimationCallback.onAnimationEnd();
        }
    }

    @Override
    public void stop() {
        // A plain stop on a non-interruptible step does nothing, and the manager waits for the
        // natural end.
        if (isInterrupt) {
            isStopped = true;
            mAnimationView.cancelAnimation();
        }
    }

    @Override
    public void start() {
        // Clears a stop left over from an earlier run, so this start can play.
        isStopped = false;
        mHandler.post(mLoadAnimationRunnable);
    }

    private Runnable mLoadAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            getLottieTask().addListener(new LottieListener<LottieComposition>() {

                @Override
                public void onResult(LottieComposition composition) {
                    // The composition may arrive after an interruptible stop, and it is then
                    // dropped unplayed.
                    if (isStopped) {
                        return;
                    }
                    mAnimationView.setComposition(composition);
                    // A repeat count of zero makes the composition play through once.
                    mAnimationView.setRepeatCount(0);
                    mAnimationView.resumeAnimation();
                }
            });
        }
    };
}
