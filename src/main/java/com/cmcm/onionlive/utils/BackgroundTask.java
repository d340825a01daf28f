/*
 * Runs doInBackground on CustomAsyncTask's pool and posts the result to deliver on the main
 * handler. startDelayed goes through the launch runnable, and deliver posts launch again while a
 * period is set, so each repeat starts only after the previous result has arrived.
 */
package com.cmcm.onionlive.utils;

/**
 * Work on a pool thread with the result handed to the main thread. A subclass overrides
 * runTask() and notifyResult(R), or doInBackground() and onPostExecute(Object). After cancel() no
 * result is delivered and nothing more runs.
 */
public abstract class BackgroundTask<P, R> {
    private volatile boolean cancelled;
    private volatile boolean running;
    /**
     * Repeat interval in ms, where 0 means a single run; only startDelayed sets it.
     */
    private long period;

    private final Runnable work = new Runnable() {
        @Override
        public void run() {
            // A cancel that comes before the pool picks the work up skips the run entirely.
            if (cancelled) {
                return;
            }
            final Object result = doInBackground();
            UiUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(result);
                }
            });
        }
    };

    private final Runnable launch = new Runnable() {
        @Override
        public void run() {
            if (!cancelled) {
                CustomAsyncTask.executor.execute(work);
            }
        }
    };

    public void start() {
        running = true;
        CustomAsyncTask.executor.execute(work);
    }

    /**
     * Runs the task after delay ms, then again delay ms after each result, until cancel().
     */
    public void startDelayed(long delay) {
        running = true;
        period = delay;
        // Example: startDelayed(1000) with runs of 300 ms starts work at about 1000, 2300 and 3600
        // ms, because each new wait begins at delivery.
        UiUtils.getMainHandler().postDelayed(launch, delay);
    }

    public void cancel() {
        cancelled = true;
        running = false;
        // Removes a pending launch. A run already on the pool still finishes, and deliver then
        // drops its result.
        UiUtils.getMainHandler().removeCallbacks(launch);
    }

    /**
     * True from start until the result is delivered, or until cancel() for a repeating task.
     */
    public boolean isRunning() {
        return running;
    }

    private void deliver(Object result) {
        if (cancelled) {
            return;
        }
        if (period > 0) {
            UiUtils.getMainHandler().postDelayed(launch, period);
        } else {
            running = false;
        }
        onPostExecute(result);
    }

    protected Object doInBackground() {
        return runTask();
    }

    protected R runTask() {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        notifyResult((R) result);
    }

    protected void notifyResult(R result) {
    }
}
