/*
 * Robolectric tests for BackgroundTask, run with both ways of overriding it: the typed
 * runTask/notifyResult pair and the raw doInBackground/onPostExecute pair. Each task releases one
 * semaphore from the worker thread when its work runs and another from the delivery callback. The
 * tests wait on the first semaphore and then drive the main looper through its shadow until the
 * second is released. The tests check the thread each step runs on, that cancel drops a result not
 * yet delivered, and that startDelayed repeats on Robolectric's clock until it is cancelled.
 */
package com.cmcm.onionlive.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.onionlive.ui.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /** The generic shape: runTask() and notifyResult(R). */
    static class CountingTask extends BackgroundTask<Void, Integer> {
        /**
         * Counts calls to runTask over all repeats; it is atomic because the worker thread
         * increments it while the test thread reads it.
         */
        final AtomicInteger runs = new AtomicInteger();
        /**
         * Released once per run from the worker, so the test can block on work with a timeout
         * instead of spinning.
         */
        final Semaphore ran = new Semaphore(0);
        /**
         * Released from notifyResult, once per delivered result.
         */
        final Semaphore delivered = new Semaphore(0);
        /**
         * Written only in notifyResult, which the first test shows runs on the main looper's
         * thread.
         */
        final List<Integer> results = new ArrayList<Integer>();
        /**
         * Set on the worker thread and read by the test thread afterwards.
         */
        volatile Thread workThread;
        Thread resultThread;

        @Override
        protected Integer runTask() {
            workThread = Thread.currentThread();
            // The run count is returned as the result, so the first run delivers 1 and the second
            // delivers 2, which gives the "[1, 2]" the repeat test expects.
            int n = runs.incrementAndGet();
            // Released after the increment, so a test that acquires ran already sees the new
            // count.
            ran.release();
            return n;
        }

        @Override
        protected void notifyResult(Integer result) {
            resultThread = Thread.currentThread();
            results.add(result);
            delivered.release();
        }
    }

    /** The raw shape: doInBackground() and onPostExecute(Object). */
    static class RawTask extends BackgroundTask {
        final Semaphore ran = new Semaphore(0);
        final Semaphore delivered = new Semaphore(0);
        Object result;

        @Override
        protected Object doInBackground() {
            ran.release();
            // A fixed value, so the test can see that onPostExecute receives exactly what
            // doInBackground returned.
            return "raw";
        }

        @Override
        protected void onPostExecute(Object result) {
            this.result = result;
            delivered.release();
        }
    }

    /** Waits for one run, then runs the main looper until its result has been delivered. */
    private static void awaitRun(Semaphore ran, Semaphore delivered) throws InterruptedException {
        // Each call takes one permit, pairing one awaitRun with one run; the 5 s bound makes a
        // task that never runs fail here instead of hanging.
        assertTrue("the task did not run", ran.tryAcquire(5, TimeUnit.SECONDS));
        // The no-argument tryAcquire returns false at once when no permit is there, so it can
        // serve as a condition that is polled repeatedly.
        AppDriver.idleUntil("the result", delivered::tryAcquire);
    }

    /**
     * Polls every 5 ms, for up to 5 s, until the main looper has something queued, meaning the
     * worker has posted its result; at the deadline it returns without failing.
     */
    private static void awaitPost() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Test
    public void startRunsOffTheMainThreadAndDeliversOnIt() throws Exception {
        CountingTask task = new CountingTask();
        task.start();
        // isRunning is already true when start returns, before any work has been seen.
        assertTrue(task.isRunning());
        awaitRun(task.ran, task.delivered);

        assertNotSame(Looper.getMainLooper().getThread(), task.workThread);
        assertSame(Looper.getMainLooper().getThread(), task.resultThread);
        // Comparing toString checks that exactly one result, 1, arrived.
        assertEquals("[1]", task.results.toString());
        // A task begun with start stops running once its one result is delivered.
        assertFalse(task.isRunning());
    }

    @Test
    public void rawSubclassGetsItsOwnResult() throws Exception {
        RawTask task = new RawTask();
        task.start();
        awaitRun(task.ran, task.delivered);
        assertEquals("raw", task.result);
    }

    @Test
    public void cancelDropsAResultNotYetDelivered() throws Exception {
        CountingTask task = new CountingTask();
        task.start();
        // Waits until the work itself has run, so the cancel falls between the work and the
        // delivery.
        assertTrue(task.ran.tryAcquire(5, TimeUnit.SECONDS));
        task.cancel();
        // Without waiting for the post, idle could run before the result is queued, and the test
        // would pass without exercising the drop.
        awaitPost();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.results.isEmpty());
        assertFalse(task.isRunning());
    }

    @Test
    public void startDelayedRepeatsAtTheDelayUntilCancelled() throws Exception {
        CountingTask task = new CountingTask();
        task.startDelayed(5000);

        // Stopping 1 ms short of the 5000 ms delay shows that nothing runs early.
        shadowOf(Looper.getMainLooper()).idleFor(4999, TimeUnit.MILLISECONDS);
        assertEquals(0, task.runs.get());
        // The last millisecond makes the first run due.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        awaitRun(task.ran, task.delivered);
        assertEquals("[1]", task.results.toString());
        // Unlike start, a delayed task stays running after a delivery because it repeats.
        assertTrue(task.isRunning());

        // Another 5000 ms, 10000 ms in all, brings the second run.
        shadowOf(Looper.getMainLooper()).idleFor(5000, TimeUnit.MILLISECONDS);
        awaitRun(task.ran, task.delivered);
        assertEquals("[1, 2]", task.results.toString());

        task.cancel();
        // 20000 ms would cover four more periods if the task were still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(20000, TimeUnit.MILLISECONDS);
        // The real-time sleep gives any worker that had started time to bump runs before the count
        // is checked.
        Thread.sleep(50);
        assertEquals(2, task.runs.get());
        assertFalse(task.isRunning());
    }

    @Test
    public void cancelBeforeTheDelayRunsNothing() throws Exception {
        CountingTask task = new CountingTask();
        task.startDelayed(10000);
        task.cancel();
        // Advancing by exactly the delay would have been enough to run the task had it not been
        // cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(10000, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
        assertEquals(0, task.runs.get());
    }
}
