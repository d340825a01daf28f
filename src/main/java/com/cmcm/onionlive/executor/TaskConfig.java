package com.cmcm.onionlive.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool described by its sizes, the seconds an idle extra thread is kept, and the
 * android.os.Process priority of its threads. The pool is built on the first submit.
 */
public class TaskConfig {
    private final int corePoolSize;
    private final int maximumPoolSize;
    private final int keepAliveSeconds;
    private final int threadPriority;
    private ExecutorService executor;

    public TaskConfig(int corePoolSize, int maximumPoolSize, int keepAliveSeconds, int threadPriority) {
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.keepAliveSeconds = keepAliveSeconds;
        this.threadPriority = threadPriority;
    }

    public synchronized void submit(Runnable task) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new PriorityThreadFactory(threadPriority));
        }
        executor.execute(task);
    }
}
