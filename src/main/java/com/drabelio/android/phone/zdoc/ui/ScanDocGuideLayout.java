/*
 * Shows an animated guide for document scanning over its parent. It uses the front and back images
 * inflated from a flip layout. showDocGuideAnim is the entry point: page 0 slides the image group
 * horizontally, and any other page flips the front image out and the back image in. It does
 * nothing if the page has not changed. Both animations first size and place the group through
 * setGuideImgLocation, which reads mFrameLocation. That value must therefore be set before either
 * animation starts. Both animations replay through the shared count field and hide the group after
 * three plays. hiddenAnim can hide the guide early.
 */
package com.drabelio.android.phone.zdoc.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.zoloz.toyger.R;
import com.drabelio.android.phone.zdoc.fancy.R2;

public class ScanDocGuideLayout extends FrameLayout {
    private ImageView mGuideImgFront;
    private ImageView mGuideImgBack;
    View mGuideImgLayout;
    /**
     * The front-out and back-in animator sets are loaded once, on the first showDocGuideAnim call.
     * The flip guide needs them.
     */
    AnimatorSet mFrontRightOutSet;
    AnimatorSet mBackIntSet;

    public ScanDocGuideLayout(Context context) {
        this(context, null);
    }

    public ScanDocGuideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanDocGuideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        mGuideImgLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_zdoc_guide_flip_images, this, true);
        mGuideImgFront = mGuideImgLayout.findViewById(R.id.guideFront);
        mGuideImgBack = mGuideImgLayout.findViewById(R.id.guideBack);
    }

    /**
     * Sizes the group to 70% of the parent width, or of the screen when there is no parent View.
     * For a 1000 px parent this gives 700 px wide, 441 px high (700 × 0.63084114, truncated). It
     * returns Point(finalWidth, centered left offset), here (700, 150). The slide guide reuses
     * these as its start and end translation.
     */
    private Point setGuideImgLocation() {
        setVisibility(VISIBLE);
        int totalWidth;
        int totalHeight;
        ViewParent parent = getParent();
        if (parent instanceof View) {
            totalWidth = ((View) parent).getWidth();
            totalHeight = ((View) parent).getHeight();
        } else {
            totalWidth = getResources().getDisplayMetrics().widthPixels;
            totalHeight = getResources().getDisplayMetrics().heightPixels;
        }

        //根据比例重新调整尺寸
        int finalWidth = (int) (totalWidth * 0.7f);
        int finalHeight = (int) (finalWidth * 0.63084114f);

        //左上角重新定位
        FrameLayout.LayoutParams advanceImgParams = new FrameLayout.LayoutParams(finalWidth, finalHeight);
        // Centers the group vertically at mFrameLocation, a fraction of the total height. For
        // example, 0.4 × 2000 − 441/2 gives 800 − 220 = 580.
        advanceImgParams.topMargin = (int) (mFrameLocation * totalHeight - finalHeight / 2);
        // When the slide guide is enabled, leftMargin stays 0 because translationX does the
        // horizontal placement.
        if (!R2.bool.zdoc_scan_guide_anim()) {
            advanceImgParams.leftMargin = (totalWidth - finalWidth) / 2;
        }
        mGuideImgLayout.setLayoutParams(advanceImgParams);
        mGuideImgLayout.setVisibility(VISIBLE);
        mGuideImgFront.setVisibility(VISIBLE);
        mGuideImgBack.setVisibility(INVISIBLE);
        return new Point(finalWidth, (totalWidth - finalWidth) / 2);
    }

    private void startDocFlipGuide() {
        if (!R2.bool.zdoc_scan_flip_anim()) {
            return;
        }
        //图片重新放置
        setGuideImgLocation();

        // A large camera distance scaled by density keeps the 3D flip rotation from looking
        // distorted.
        float scale = getResources().getDisplayMetrics().density * 16000;
        mGuideImgLayout.setCameraDistance(scale);
        mGuideImgFront.setCameraDistance(scale);
        mGuideImgBack.setCameraDistance(scale);
        mGuideImgFront.setVisibility(View.VISIBLE);
        mGuideImgBack.setVisibility(View.VISIBLE);
        mFrontRightOutSet.setTarget(mGuideImgFront);
        mBackIntSet.setTarget(mGuideImgBack);
        mFrontRightOutSet.start();
        mBackIntSet.start();
        // Clears earlier listeners so repeated flip guides do not stack restart callbacks on the
        // same shared set.
        mFrontRightOutSet.removeAllListeners();
        mFrontRightOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mGuideImgLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // count starts at 1. The first play ends, count 1 restarts and becomes 2,
                        // count 2 restarts and becomes 3, and count 3 hides and resets. That is
                        // three plays in total. Only the front set has the listener, and both sets
                        // are restarted together.
                        if(count >= 3){
                            mGuideImgLayout.setVisibility(INVISIBLE);
                            count = 1;
                        }else {
                            mFrontRightOutSet.start();
                            mBackIntSet.start();
                            count++;
                        }
                    }
                },500);
            }
        });

    }

    private void startDocTransformGuide() {
        if(!R2.bool.zdoc_scan_guide_anim()){
            return;
        }
        Point pos = setGuideImgLocation();
        float advanceImgOriXPos = pos.x;
        float advanceImgDestXPos = pos.y;
        // Slides from finalWidth to the centered offset, for example 700 to 150. The image group
        // therefore moves left into the middle.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mGuideImgLayout, "translationX", advanceImgOriXPos, advanceImgDestXPos);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                mGuideImgLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(count >= 3){
                            mGuideImgLayout.setVisibility(INVISIBLE);
                            count = 1;
                        }else {
                            // Restarts the same animator after an 800 ms pause, with the same
                            // three-play limit as the flip guide.
                            animation.start();
                            count++;
                        }
                    }
                },800);
            }
        });
        animator.start();
    }

    private int lastPageNo = -1;
    private boolean lastHidden = false;
    int count = 1;
    /**
     * On page 0, hasRecroded becomes true if either argument is true. On other pages only
     * hasRecroded counts. The method only ever hides the group; it never shows it again.
     * lastHidden skips work when the state has not changed.
     */
    public void hiddenAnim(boolean currentHidden, boolean hasRecroded) {
        if(lastPageNo == 0){
            if(currentHidden || hasRecroded){
                hasRecroded = true;
            }else{
                hasRecroded = false;
            }
        }

        //状态不再改变时不再刷新ui
        if (lastHidden == hasRecroded) {
            return;
        }

        if (hasRecroded) {
            mGuideImgLayout.setVisibility(INVISIBLE);
        }

        lastHidden = hasRecroded;
    }

    private float mFrameLocation;

    public void showDocGuideAnim(int pageNo, float frameLocation) {
        // Calling again with the same page does not restart or reposition anything.
        if (lastPageNo == pageNo) {
            return;
        }

        if (mFrontRightOutSet == null) {
            mFrontRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.zodc_guide_front_anim_out);
            mBackIntSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.zodc_guide_back_anim_in);
        }

        mFrameLocation = frameLocation;

        if (pageNo == 0) {
            startDocTransformGuide();
        } else {
            startDocFlipGuide();
        }

        // The page is recorded even when the flag check in the chosen guide skipped the animation.
        lastPageNo = pageNo;
    }

}
