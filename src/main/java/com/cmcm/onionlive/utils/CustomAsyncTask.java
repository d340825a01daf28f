/*
 * Wraps doInBackground in a WorkerTask held by a FutureTask, which an executor runs. The result,
 * or null, is posted as a message to the main-looper InternalHandler for delivery to finish on the
 * main thread. Two flags link the threads: cancelled decides in finish whether onPostExecute runs,
 * and invoked tells done() whether the worker has already posted.
 */
package com.cmcm.onionlive.utils;

import android.os.Looper;
import android.os.Process;

import com.cmcm.onionlive.executor.ExecutorFactory;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask: onPreExecute() on the calling thread, doInBackground(Params...) on a pool
 * thread, then onPostExecute(Result) on the main thread unless the task was cancelled. execute()
 * runs tasks one after another; executeOnExecutor(executor) runs them side by side. A task runs
 * once.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> {

    /**
     * PENDING until execute, RUNNING from execute until finish, then FINISHED, also after a
     * cancel.
     */
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * The pool. Its other names are the ones the callers use.
     */
    static final Executor executor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10), ExecutorFactory.newThreadFactory());
    /**
     * One pool stands behind all these names: 5 core threads and at most 128, with idle extras
     * ending after 1 s. Threads past 5 start only once 10 tasks are queued. With 128 busy and 10
     * queued, a new task is rejected with RejectedExecutionException.
     */
    public static final Executor EXECUTOR = executor;
    public static final Executor DEFAULT_EXECUTOR = executor;
    public static final Executor THREAD_POOL_EXECUTOR = executor;

    private static final Executor serialExecutor = new SerialExecutor();
    /**
     * Created on first use; getHandler is synchronized, so all tasks share one handler.
     */
    private static InternalHandler handler;

    private final WorkerTask<Params, Result> worker;
    private final FutureTask<Result> future;
    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean invoked = new AtomicBoolean();

    public CustomAsyncTask() {
        worker = new WorkerTask<Params, Result>() {
            @Override
            public Result call() throws Exception {
                // Set before any work starts, so that done() does not post a second result after a
                // late cancel.
                invoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Result result = null;
                try {
                    result = doInBackground(params);
                } catch (Throwable t) {
                    // A failure counts as cancelled, so finish skips onPostExecute. The finally
                    // still posts null so the status reaches FINISHED, and the rethrow reaches
                    // done() as an ExecutionException.
                    cancelled.set(true);
                    throw t;
                } finally {
                    postResult(result);
                }
                return result;
            }
        };
        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException e) {
                    // not reached: done() runs after the result is set
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // Cancelled before call() ran, so the worker never posted; posting null here
                    // still brings the task to finish.
                    if (!invoked.get()) {
                        postResult(null);
                    }
                }
            }
        };
    }

    private static synchronized InternalHandler getHandler() {
        if (handler == null) {
            handler = new InternalHandler(Looper.getMainLooper());
        }
        return handler;
    }

    @SuppressWarnings("unchecked")
    private void postResult(Result result) {
        getHandler().obtainMessage(1, new AsyncTaskResult<Result>(this, result)).sendToTarget();
    }

    public final Status getStatus() {
        return status;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Skips onPostExecute; with mayInterrupt a running doInBackground is interrupted.
     */
    public final boolean cancel(boolean mayInterrupt) {
        // Set first so that a result not yet delivered is skipped, even when the future has
        // already completed and returns false.
        cancelled.set(true);
        return future.cancel(mayInterrupt);
    }

    public final CustomAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(serialExecutor, params);
    }

    public final CustomAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
            Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task has already been "
                    + (status == Status.RUNNING ? "started." : "executed."));
        }
        status = Status.RUNNING;
        // Runs on the caller's thread before the work is handed over. params are stored before
        // exec.execute, so the pool thread sees them.
        onPreExecute();
        worker.params = params;
        exec.execute(future);
        return this;
    }

    /**
     * Called on the main thread with the result.
     */
    void finish(Result result) {
        if (!cancelled.get()) {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }
}
