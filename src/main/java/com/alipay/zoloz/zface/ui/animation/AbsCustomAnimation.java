package com.alipay.zoloz.zface.ui.animation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An animation of its own views rather than of the Lottie view: its layout is added to the root
 * when it is built.
 */
public abstract class AbsCustomAnimation extends AbsAnimation {

    protected ViewGroup mRootView;

    public AbsCustomAnimation(Context context, ViewGroup rootView) {
        mRootView = rootView;
        LayoutInflater.from(context).inflate(getLayoutResId(), rootView, true);
    }

    /**
     * Looks the view up anywhere in the root, so the shared Lottie view is found too.
     */
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public abstract int getLayoutResId();
}
