/*
 * Builds the app's thread pools and routes task failures to the default uncaught exception
 * handler. newExecutor returns a NamedThreadPool that starts with no threads and has no practical
 * thread limit. Its SynchronousQueue hands each task straight to a thread, and threads idle for 60
 * seconds are retired. NamedThreadPool calls logUncaught after every task, with the task and any
 * exception it threw.
 */
package com.cmcm.onionlive.executor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    private static final RejectedExecutionHandler discardPolicy =
            new ThreadPoolExecutor.DiscardPolicy();

    public static ExecutorService newExecutor() {
        return new NamedThreadPool(0,
                Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                discardPolicy);
    }

    /**
     * Passes an exception thrown by a finished task, or stored in a
     * completed {@link Future}, to the default uncaught exception handler.
     *
     * @param throwable the exception, if any, that ended the task.
     */
    static void logUncaught(Runnable r, Throwable throwable) {
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        if (h != null) {
            // A task sent through submit is wrapped in a Future, which stores its exception
            // instead of throwing it, so the exception is read back through get. The isDone check
            // keeps get from blocking.
            if (throwable == null && r instanceof Future<?>) {
                try {
                    Future<?> future = (Future<?>) r;
                    if (future.isDone())
                        future.get();
                } catch (CancellationException ce) {
                    // ignore
                } catch (ExecutionException ee) {
                    throwable = ee.getCause();
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag that get cleared, and does not report anything.
                    Thread.currentThread().interrupt(); // ignore/reset
                }
            }
            if (throwable != null)
                h.uncaughtException(Thread.currentThread(), throwable);
        }
    }

    public static ThreadFactory newThreadFactory() {
        return new NamedThreadFactory();
    }
}
