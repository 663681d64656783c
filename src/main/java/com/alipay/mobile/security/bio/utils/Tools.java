package com.alipay.mobile.security.bio.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Tools {

    /** One background thread, so work handed to it runs in the order it was handed in. */
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "bio-io");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Tools() {
    }

    public static void runOnIOThread(Runnable runnable) {
        IO_EXECUTOR.execute(runnable);
    }
}
