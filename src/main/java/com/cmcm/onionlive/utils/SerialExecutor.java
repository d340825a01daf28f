/*
 * Runs submitted work one at a time on CustomAsyncTask.executor; each runnable is wrapped so that
 * when it finishes or throws, the next queued one is dispatched. active is null only while idle,
 * so execute starts a new chain then.
 */
package com.cmcm.onionlive.utils;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class SerialExecutor implements Executor {
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    Runnable active;

    @Override
    public synchronized void execute(final Runnable r) {
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            CustomAsyncTask.executor.execute(active);
        }
    }
}
