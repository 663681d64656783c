package com.alipay.zoloz.zface.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs work in order on one worker thread of the face modules.
 */
public final class ThreadHelper {
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "zface-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadHelper() {
    }

    public static void post(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        WORKER.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
