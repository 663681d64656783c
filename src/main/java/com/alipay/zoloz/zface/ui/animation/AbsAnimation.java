/*
 * Base type for one step in a chain of guide animations. Each step keeps its links to the next
 * step per phase name, an index that groups it with other steps, the handler it posts work on, the
 * callback it reports its end to, and whether a stop may cut it short. The animator listener
 * methods are empty here, so subclasses override only the ones they need.
 */
package com.alipay.zoloz.zface.ui.animation;

import android.animation.Animator;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsAnimation implements Animator.AnimatorListener {

    private String index;

    /**
     * Keys are stored exactly as given to addNext, but getNextAnimation lowercases the phase
     * first, so a key with upper-case letters never matches.
     */
    private Map<String, String> mNextAnimations = new HashMap<>();

    protected OnAnimationCallback mOnAnimationCallback;

    protected Handler mHandler;

    /**
     * 是否能够被打断
     */
    protected boolean isInterrupt = false;

    /**
     * Forces an interruptible stop, then puts the flag back, so a step that a plain stop would let
     * finish is cut short this once.
     */
    public void focusStop() {
        boolean saveState = isInterrupt;
        isInterrupt = true;
        stop();
        isInterrupt = saveState;
    }

    /**
     * Example: phase "FACE" looks up "face". If that link is missing or empty, the "none" link is
     * used, and null comes back when neither exists.
     */
    public String getNextAnimation(String phase) {
        String nextAnimation = mNextAnimations.get(phase.toLowerCase());
        if (TextUtils.isEmpty(nextAnimation)) {
            nextAnimation = mNextAnimations.get("none");
        }
        return nextAnimation;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {

    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {

    }

    public abstract void start();

    public abstract void stop();

    public void showEnd() {
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public void addNext(String key, String next) {
        mNextAnimations.put(key, next);
    }

    public void setOnAnimationCallback(OnAnimationCallback onAnimationCallback) {
        this.mOnAnimationCallback = onAnimationCallback;
    }

    public void setInterrupt(boolean interrupt) {
        isInterrupt = interrupt;
    }

    public interface OnAnimationCallback {

        void onAnimationEnd();
    }
}
