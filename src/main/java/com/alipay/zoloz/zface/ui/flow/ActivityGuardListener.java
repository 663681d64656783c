/*
 * Wraps a GuideListener and forwards each of its six callbacks only while the held Activity is set
 * and not finishing, so callbacks that arrive late are dropped once the screen is going away.
 * After detach clears the Activity, every callback is ignored.
 */
package com.alipay.zoloz.zface.ui.flow;

import android.app.Activity;

/**
 * 监听器，规避Activity被释放后异步调用的问题
 */
public class ActivityGuardListener implements GuideController.GuideListener {
    private Activity activity;
    private GuideController.GuideListener listener;

    public ActivityGuardListener(Activity activity, GuideController.GuideListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onTimeout() {
        if (activity != null && !activity.isFinishing()) {
            listener.onTimeout();
        }
    }

    @Override
    public void onLiftPhone() {
        if (activity != null && !activity.isFinishing()) {
            listener.onLiftPhone();
        }
    }

    @Override
    public void onTimeoutWarning() {
        if (activity != null && !activity.isFinishing()) {
            listener.onTimeoutWarning();
        }
    }

    @Override
    public void onScan() {
        if (activity != null && !activity.isFinishing()) {
            listener.onScan();
        }
    }

    @Override
    public void onProcessing() {
        if (activity != null && !activity.isFinishing()) {
            listener.onProcessing();
        }
    }

    @Override
    public void onSuccess() {
        if (activity != null && !activity.isFinishing()) {
            listener.onSuccess();
        }
    }

    /**
     * Drops the Activity reference, so each later callback sees null and forwards nothing; there
     * is no way to reattach.
     */
    public void detach() {
        activity = null;
    }
}
