/*
 * Wraps a ThreadPoolExecutor built from four numbers and exposes only submit, which runs each task
 * on that pool.
 */
package com.cmcm.onionlive.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool described by its sizes, the seconds an idle extra thread is kept, and the
 * android.os.Process priority of its threads.
 */
public class TaskConfig {
    private final ExecutorService executor;

    public TaskConfig(int corePoolSize, int maximumPoolSize, int keepAliveSeconds, int threadPriority) {
        // The queue is unbounded. Once corePoolSize threads are busy, new tasks wait in it, and
        // the pool never grows toward maximumPoolSize.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(threadPriority));
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }
}
