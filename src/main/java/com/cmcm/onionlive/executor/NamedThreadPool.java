/*
 * ThreadPoolExecutor whose threads come from NamedThreadFactory and whose finished tasks are
 * checked for failures.
 */
package com.cmcm.onionlive.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class NamedThreadPool extends ThreadPoolExecutor {
    public NamedThreadPool(
                           int corePoolSize,
                           int maximumPoolSize,
                           long keepAliveTime,
                           TimeUnit unit,
                           BlockingQueue<Runnable> workQueue,
                           RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                ExecutorFactory.newThreadFactory(), handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // The base hook runs first. logUncaught then reports any exception from the task, whether
        // it was thrown or held in its Future.
        super.afterExecute(r, t);
        ExecutorFactory.logUncaught(r, t);
    }
}
