/*
 * Guide manager that, besides the chained steps, grows the root layout and fades the mask during
 * the LIFT_PHONE phase, and writes a matching value to the shared camera zoom setting. start
 * resets everything to the small state. Each step start then either runs the grow animation, once
 * per start, or sets the small zoom again.
 */
package com.alipay.zoloz.zface.ui.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.alipay.zoloz.hardware.camera.config.CameraZoomConfig;
import com.alipay.zoloz.toyger.R;
import com.alipay.zoloz.zface.ui.flow.GuidePhase;

public class ShowGuideAnimationManager extends AnimationManager {
    private ValueAnimator mValueAnimator;
    private boolean isShowBigView = false;

    View mRootView;

    View mMaskView;


    /**
     * Scale of the root view before and after growing. The camera zoom follows these values.
     */
    private final float START_SIZE = 0.77f;
    private final float END_SIZE = 1.00f;
    private final float START_ALPHA = 1f;
    private final float END_ALPHA = 0.7f;

    @Override
    protected String getGarfieldConfigName() {
        return "show-guide-garfield.json";
    }


    private void cancelShowBigAnimator() {
        if (mValueAnimator != null) {
            // end() jumps to the last frame, so the update listener applies the full-size values
            // before the animator is dropped.
            mValueAnimator.end();
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
    }

    @Override
    public void initialization(RelativeLayout relativeLayout, Context context) {
        // The parent inflates the layout first, so the mask view can be found after it.
        super.initialization(relativeLayout, context);
        mRootView = relativeLayout;
        mMaskView = relativeLayout.findViewById(R.id.garfield_mask_view);
    }

    @Override
    public void start() {
        // Clears isShowBigView as well, so the next LIFT_PHONE phase grows the view again.
        cancelShowBigAnimator();

        CameraZoomConfig.zoom = START_SIZE;
        mRootView.setScaleX(START_SIZE);
        mRootView.setScaleY(START_SIZE);
        mMaskView.setAlpha(START_ALPHA);
        isShowBigView = false;
        super.start();
    }

    @Override
    protected void start(AbsAnimation animation) {
        super.start(animation);
        // Ends a grow still running before choosing the state for the new phase. Outside
        // LIFT_PHONE only the zoom and the mask alpha are reset, and the view scale is left as it
        // is.
        cancelShowBigAnimator();
        GuidePhase status = getCurrentStatus();
        if (status == GuidePhase.LIFT_PHONE) {
            CameraZoomConfig.zoom = START_SIZE;
            showBigView();
        } else {
            CameraZoomConfig.zoom = 0.0001f;
            mMaskView.setAlpha(START_ALPHA);
        }
    }

    private void showBigView() {
        if (isShowBigView) {
            return;
        }
        cancelShowBigAnimator();
        // Runs 0 to 1 over 300 ms with a linear rate, and the update listener maps each fraction
        // onto scale, zoom and alpha.
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setDuration(300);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (1f == fraction) {
                    animation.cancel();
                    CameraZoomConfig.zoom = END_SIZE;
                    mRootView.setScaleX(END_SIZE);
                    mRootView.setScaleY(END_SIZE);
                    mMaskView.setAlpha(END_ALPHA);
                } else {
                    // Example: fraction 0.5 gives size 0.77 + 0.23 × 0.5 = 0.885, zoom 0.875 and
                    // alpha 1 − 0.3 × 0.5 = 0.85.
                    float size = START_SIZE + (END_SIZE - START_SIZE) * fraction;
                    CameraZoomConfig.zoom = size - 0.01f;
                    mRootView.setScaleX(size);
                    mRootView.setScaleY(size);
                    mMaskView.setAlpha(START_ALPHA + (END_ALPHA - START_ALPHA) * fraction);
                }
            }
        });
        mValueAnimator.start();
        // Set after starting, so later steps in the same phase skip the grow until start() resets
        // it.
        isShowBigView = true;
    }

}
