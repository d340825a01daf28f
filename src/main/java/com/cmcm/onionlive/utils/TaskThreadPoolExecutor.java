/*
 * Fixed-size pool used by TaskExecutor.
 */
package com.cmcm.onionlive.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TaskExecutor's pool: two threads and a queue of 64; when the queue is full, RejectedTaskHandler
 * drops the oldest queued task.
 */
class TaskThreadPoolExecutor extends ThreadPoolExecutor {
    TaskThreadPoolExecutor(TaskExecutor owner) {
        // Core and maximum are both 2, so a third task waits in the queue; with 2 running and 64
        // queued, the next task goes to the handler.
        super(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(64),
                new RejectedTaskHandler(owner));
    }
}
