/*
 * Drives the guide screen. It owns a ShowGuideAnimationManager bound to the garfield_root_view
 * subtree and a GuideCountdownTimer whose ticks and expiry call back into onTick and stop. Ticks
 * switch the animation to LIFT_PHONE and raise a timeout warning at set elapsed seconds. Phase
 * changes reported by the animation become GuideListener calls, and onAnimationComplete reports
 * success through ResultCallback.
 */
package com.alipay.zoloz.zface.ui.flow;

import android.content.Context;
import android.view.View;

import com.alipay.zoloz.toyger.R;
import com.alipay.zoloz.zface.ui.AnimationController;
import com.alipay.zoloz.zface.ui.animation.ShowGuideAnimationManager;

/**
 * 视图层引导控制层
 */
public class GuideController implements AnimationController.OnAnimationChangeListener {
    private View rootView;
    private AnimationController animationManager;
    private CountdownTimer timer;

    int timeoutSeconds;

    /**
     * 举机文案提示时间
     */
    int liftPhoneTimeMs;

    /**
     * 超时提示时间，秒
     */
    int timeoutMs;

    private GuideListener listener;
    private ResultCallback resultCallback;

    /**
     * 初始化
     *
     * @param context
     * @param rootView
     * @param timeAfterShowGuideMs
     * @param timeoutAfterShowGuideMs
     */
    public GuideController(Context context, View rootView, int timeAfterShowGuideMs, int timeoutAfterShowGuideMs, int timeoutDuringScanSecond) {

        this.rootView = rootView;
        this.liftPhoneTimeMs = timeAfterShowGuideMs;
        this.timeoutMs = timeoutAfterShowGuideMs;
        this.timeoutSeconds = timeoutDuringScanSecond;

        animationManager = new ShowGuideAnimationManager();
        animationManager.initialization(rootView.findViewById(R.id.garfield_root_view), context);
        animationManager.setOnAnimationChangeListener(this);

        // Runs before any listener can be set, so the first onScan notice goes nowhere; only the
        // timer and the animation start.
        start();
    }

    /**
     * Called about once a second with whole elapsed seconds. Both thresholds are compared for
     * equality, so each step fires on the single tick that reports exactly that number.
     */
    public void onTick(long elapsedSeconds) {
        if (elapsedSeconds == liftPhoneTimeMs) {
            animationManager.update(GuidePhase.LIFT_PHONE);
        }

        if (elapsedSeconds == timeoutMs) {
            listener.onTimeoutWarning();
        }
    }

    /**
     * 显示引导界面
     */
    public void start() {
        if (timer == null) {
            timer = new GuideCountdownTimer(this, timeoutSeconds);
            timer.start();
        } else {
            // Pausing first removes any pending tick before start sets a new deadline from the
            // full timeoutSeconds, so calling start again restarts the countdown.
            timer.pause();
            timer.start();
        }

        if (listener != null) {
            listener.onScan();
        }

        animationManager.start();
    }

    /**
     * 通知超时并停止动画
     */
    public void stop() {
        if (listener != null) {
            listener.onTimeout();
        }

        animationManager.stop();
    }

    /**
     * 进入鉴权、校验阶段并暂停计时
     */
    public void showProcessing() {
        animationManager.update(GuidePhase.PROCESSING);
        // The timer stops here, so no lift-phone, warning or timeout step fires while processing.
        pauseTimer();
    }

    /**
     * 暂停计时器
     */
    public void pauseTimer() {
        if (timer != null) {
            timer.pause();
        }
    }

    /**
     * 停止定时器和动画
     */
    public void release() {
        pauseTimer();

        if (animationManager != null) {
            animationManager.stop();
        }
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;

        // Storing the callback also moves the animation to SUCCESS; when the animation later
        // reports completion, onAnimationComplete passes it on to onVerified.
        animationManager.update(GuidePhase.SUCCESS);
    }

    @Override
    public void onPhaseChanged(GuidePhase phase) {
        if (listener != null) {
            switch (phase) {
                case SCAN:
                    listener.onScan();
                    break;

                case LIFT_PHONE:
                    listener.onLiftPhone();
                    break;

                case PROCESSING:
                    listener.onProcessing();
                    break;

                case SUCCESS:
                    listener.onSuccess();
                    break;
            }
        }
    }

    @Override
    public void onAnimationComplete() {
        if (resultCallback != null) {
            resultCallback.onVerified();
        }
    }

    public View getTimeoutView() {
        return animationManager.getTimeoutView();
    }

    public interface GuideListener {
        // 引导超时，结束
        void onTimeout();

        // 未进行人脸检测，举机提示
        void onLiftPhone();

        // 未开始扫描，超时警示
        void onTimeoutWarning();

        // 扫描阶段
        void onScan();

        // 人脸识别阶段
        void onProcessing();

        // 验证通过，准备退出
        void onSuccess();
    }
}
