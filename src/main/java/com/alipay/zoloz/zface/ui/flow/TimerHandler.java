package com.alipay.zoloz.zface.ui.flow;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class TimerHandler extends Handler {
    final CountdownTimer timer;

    TimerHandler(CountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (timer) {
            if (timer.paused) {
                return;
            }

            final long millisLeft = timer.deadline - SystemClock.elapsedRealtime();

            if (millisLeft <= 0) {
                timer.onFinish();
                return;
            }

            // Integer division truncates. With 30 seconds total, 29998 ms left gives 30 - 29 = 1,
            // so even the immediate first tick reports 1.
            long elapsedSeconds = timer.totalSeconds - millisLeft / 1000;

            timer.onTick(elapsedSeconds);
            // Sent as tickWhat, so pause() can remove this message. The delay
            // counts from handling, while elapsed time is always taken from the deadline.
            sendEmptyMessageDelayed(timer.tickWhat, timer.tickIntervalMs);
        }
    }
}
