package com.alipay.zoloz.zface.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work in order on one worker thread (a HandlerThread, so delays follow the uptime clock).
 */
public final class ThreadHelper {
    private static final Handler WORKER;

    static {
        HandlerThread thread = new HandlerThread("zface-worker");
        thread.start();
        WORKER = new Handler(thread.getLooper());
    }

    private ThreadHelper() {
    }

    public static void post(Runnable runnable) {
        WORKER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        WORKER.postDelayed(runnable, delayMillis);
    }
}
