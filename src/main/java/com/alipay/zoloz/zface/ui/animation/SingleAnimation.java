package com.alipay.zoloz.zface.ui.animation;

import android.animation.Animator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

/**
 * Plays once. A non-interruptible stop leaves it to finish, and the chain advances from its end
 * callback.
 */
public class SingleAnimation extends LottieAnimation {

    public SingleAnimation(LottieAnimationView animationView, String name, String jsonName) {
        super(animationView, name, jsonName);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // A load still queued would otherwise restart playback after the end.
        mHandler.removeCallbacks(mLoadAnimationRunnable);
        if (mOnAnimationCallback != null) {
            mOnAnimationCallback.onAnimationEnd();
        }
    }

    @Override
    public void stop() {
        if (isInterrupt) {
            mAnimationView.cancelAnimation();
        }
    }

    @Override
    public void start() {
        // The composition loads asynchronously, and playback starts only once it arrives.
        mHandler.post(mLoadAnimationRunnable);
    }

    private Runnable mLoadAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            getLottieTask().addListener(new LottieListener<LottieComposition>() {

                @Override
                public void onResult(LottieComposition composition) {
                    mAnimationView.setComposition(composition);
                    mAnimationView.setRepeatCount(0);
                    mAnimationView.resumeAnimation();
                }
            });
        }
    };
}
