/*
 * Makes threads that set their own Android priority when run starts, so the priority applies to
 * the new thread and not to the caller.
 */
package com.cmcm.onionlive.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {
    final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(runnable) {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
