/*
 * When the pool rejects a task, drops the oldest queued TaskRunnable, cancels its task and its
 * waiting duplicates through notifyTaskEnd, then resubmits the rejected one. After shutdown the
 * rejected task is discarded.
 */
package com.cmcm.onionlive.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectedTaskHandler implements RejectedExecutionHandler {
    final TaskExecutor taskExecutor;

    RejectedTaskHandler(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (!executor.isShutdown()) {
            BlockingQueue<Runnable> queue = executor.getQueue();
            // The queue is expected to hold only TaskRunnable entries.
            TaskRunnable runnable = (TaskRunnable) queue.poll();
            taskExecutor.log(String.format("[onCancelled] task %s", runnable.task));
            runnable.task.onCancelled();
            taskExecutor.notifyTaskEnd(runnable.task, null, true);
            executor.execute(r);
        }
    }

}
