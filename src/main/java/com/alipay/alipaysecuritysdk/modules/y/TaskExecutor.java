/*
 * Runs SDK background work on one shared cached pool. Threads are made as needed and reused while
 * idle, and each one is named "apsec-task".
 */
package com.alipay.alipaysecuritysdk.modules.y;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's background threads (daemons, so a waiting task never holds the process).
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    /**
     * A cached pool has no queue and no thread cap, so each task submitted while every thread is
     * busy starts a new thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "apsec-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the task to the pool and returns without waiting for it.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
