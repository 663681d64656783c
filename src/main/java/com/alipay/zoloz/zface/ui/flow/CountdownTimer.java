/*
 * Counts down a fixed number of seconds on a Handler. start fixes a deadline and posts a tick,
 * TimerHandler reports elapsed seconds about once per second and calls onFinish once the deadline
 * passes, and pause stops the ticks.
 */
package com.alipay.zoloz.zface.ui.flow;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 倒数定时器
 */
public abstract class CountdownTimer {
    final int tickIntervalMs = 1000;

    boolean paused = false;

    /**
     * 超时时间点
     */
    long deadline;

    /**
     * 总倒数秒数
     */
    int totalSeconds;

    /**
     * Made with the default Handler constructor, so ticks run on the Looper of the thread that
     * builds the timer.
     */
    private Handler handler = new TimerHandler(this);

    final int tickWhat = 1;

    public CountdownTimer(int seconds) {
        totalSeconds = seconds;
    }

    /**
     * 启动定时器倒数
     */
    public void start() {
        paused = false;

        if (totalSeconds <= 0) {
            onFinish();
            return;
        }

        /**
         * 定义倒数最终时间
         */
        deadline = SystemClock.elapsedRealtime() + totalSeconds * 1000;

        handler.sendEmptyMessage(tickWhat);
    }

    /**
     * 暂停倒数
     */
    public void pause() {
        paused = true;
        handler.removeMessages(tickWhat);
    }

    /**
     * 倒数时间点，每秒回调一次
     *
     * @param elapsedSeconds 已经过的时间，秒数
     */
    public abstract void onTick(long elapsedSeconds);

    /**
     * 时间耗尽
     */
    public abstract void onFinish();
}
