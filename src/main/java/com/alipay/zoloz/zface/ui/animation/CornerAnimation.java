/*
 * Custom step that the manager builds by reflection: it plays a breathing view animation on a
 * corner view and hides the Lottie view while it runs. When the view animation ends, it swaps the
 * two views back and reports the end so the chain moves on.
 */
package com.alipay.zoloz.zface.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.alipay.biometrics.common.annotation.NotProguard;
import com.alipay.zoloz.toyger.R;
import com.alipay.zoloz.zface.ui.animation.widget.GarfieldCornerView;

@NotProguard
public class CornerAnimation extends AbsCustomAnimation {

    GarfieldCornerView mCornerView;

    protected LottieAnimationView mAnimationView;

    /**
     * Loaded once and reused for every start.
     */
    private Animation mCornerAnimation;


    public CornerAnimation(Context context, ViewGroup rootView) {
        super(context, rootView);
        mCornerView = (GarfieldCornerView) findViewById(R.id.cornor_view);
        mAnimationView = (LottieAnimationView) findViewById(R.id.animation_view);

        mCornerAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.anim_corner_breath);

        mCornerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mCornerView.setVisibility(View.VISIBLE);
                mAnimationView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCornerView.setVisibility(View.INVISIBLE);
                mAnimationView.setVisibility(View.VISIBLE);
                // Calls the callback without a null check, so setOnAnimationCallback must be
                // called before the first end. The manager calls it when it loads the step.
                mOnAnimationCallback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.kakao_garfield_cornor_view;
    }

    @Override
    public void start() {
        mCornerView.startAnimation(mCornerAnimation);
    }

    @Override
    public void stop() {
        // Ignores the interrupt flag, so a plain stop and a forced stop act the same.
        mCornerView.clearAnimation();
    }

}
