/*
 * Robolectric tests for CustomAsyncTask's life cycle. Status moves from PENDING to RUNNING to
 * FINISHED, onPreExecute runs on the caller's thread, doInBackground runs on a worker and
 * onPostExecute runs on the main looper. RecordingTask blocks inside doInBackground on a latch
 * that the test controls, and it appends "start"/"end"/"interrupted" events to a list that the
 * tasks of a test share, so the order of work is visible. waitForMainLooper alternates short
 * sleeps with idling the main looper until a task reports FINISHED. The tests also check that
 * cancelling skips onPostExecute, that execute runs tasks one after another, and that a task can
 * be executed only once.
 */
package com.cmcm.onionlive.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomAsyncTaskTest {

    /** Records where each step ran; doInBackground waits for the gate. */
    static class RecordingTask extends CustomAsyncTask<String, Void, String> {
        /**
         * doInBackground waits on this for up to 5 s; a latch with a count of 0 lets the work run
         * straight through.
         */
        final CountDownLatch gate;
        /**
         * Counted down once doInBackground has been entered, so a test can wait until the work is
         * in progress.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * May be shared by several tasks, whose workers append to it, which is why the tests pass
         * a synchronized list whenever more than one task can run.
         */
        final List<String> events;
        Thread backgroundThread;
        Thread preThread;
        Thread postThread;
        String posted;

        RecordingTask(CountDownLatch gate, List<String> events) {
            this.gate = gate;
            this.events = events;
        }

        @Override
        protected void onPreExecute() {
            preThread = Thread.currentThread();
        }

        @Override
        protected String doInBackground(String... params) {
            backgroundThread = Thread.currentThread();
            // Every execute in these tests passes one parameter; with none, params[0] would throw.
            events.add("start " + params[0]);
            started.countDown();
            try {
                // The await result is ignored, so a timeout still ends with "end" and an
                // upper-cased result; only an interrupt cuts the work short.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // This event is what the cancel(true) test looks for; returning null ends the work
                // without a result.
                events.add("interrupted " + params[0]);
                return null;
            }
            events.add("end " + params[0]);
            // For example, "live" becomes "LIVE", the value the first test expects to see posted.
            return params[0].toUpperCase();
        }

        @Override
        protected void onPostExecute(String result) {
            postThread = Thread.currentThread();
            posted = result;
        }
    }

    /**
     * Each round sleeps 5 ms to let the worker progress, then idles the main looper so that
     * anything posted there runs; after 5 s it fails instead of looping forever.
     */
    private static void waitForMainLooper(CustomAsyncTask<?, ?, ?> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (task.getStatus() != CustomAsyncTask.Status.FINISHED) {
            if (System.currentTimeMillis() > end) {
                fail("task did not finish");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void executeRunsInBackgroundAndPostsResultOnMainLooper() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        RecordingTask task = new RecordingTask(gate, Collections.synchronizedList(new ArrayList<String>()));
        assertEquals(CustomAsyncTask.Status.PENDING, task.getStatus());

        // onPreExecute must already have run on this thread by the time executeOnExecutor returns.
        task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR, "live");
        assertSame(Thread.currentThread(), task.preThread);
        assertEquals(CustomAsyncTask.Status.RUNNING, task.getStatus());
        // The gate is still closed, so the task is held inside doInBackground and its thread has
        // been recorded.
        task.started.await(5, TimeUnit.SECONDS);
        assertNotSame(Looper.getMainLooper().getThread(), task.backgroundThread);

        // Opening the gate lets doInBackground finish and return "LIVE".
        gate.countDown();
        waitForMainLooper(task);
        assertEquals("LIVE", task.posted);
        assertSame(Looper.getMainLooper().getThread(), task.postThread);
    }

    @Test
    public void cancelSkipsOnPostExecuteAndInterruptsTheWork() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        RecordingTask task = new RecordingTask(new CountDownLatch(1), events);
        // This gate is never counted down, so without an interrupt the work would sit in await for
        // the full 5 s.
        task.executeOnExecutor(CustomAsyncTask.EXECUTOR, "a");
        task.started.await(5, TimeUnit.SECONDS);

        // cancel returns true because the task has not finished; passing true interrupts the
        // worker blocked in gate.await.
        assertTrue(task.cancel(true));
        // A cancelled task still reaches FINISHED through the main looper.
        waitForMainLooper(task);
        // A null postThread means onPostExecute never ran.
        assertNull(task.postThread);
        assertTrue(events.contains("interrupted a"));
    }

    @Test
    public void cancelBeforeStartStillFinishesWithoutRunning() throws Exception {
        CountDownLatch block = new CountDownLatch(1);
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        RecordingTask first = new RecordingTask(block, events);
        RecordingTask second = new RecordingTask(new CountDownLatch(0), events);
        first.execute("first");
        // Both go through execute, which runs tasks one after another, so second stays queued
        // while first is blocked on block.
        second.execute("second");
        first.started.await(5, TimeUnit.SECONDS);

        // Cancelled while still queued and without an interrupt; it must never enter
        // doInBackground.
        second.cancel(false);
        block.countDown();
        waitForMainLooper(first);
        // Even a task that never ran reaches FINISHED.
        waitForMainLooper(second);
        assertFalse(events.contains("start second"));
        assertNull(second.postThread);
        assertEquals("FIRST", first.posted);
    }

    @Test
    public void executeRunsTasksOneAfterAnother() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch gate = new CountDownLatch(1);
        RecordingTask first = new RecordingTask(gate, events);
        RecordingTask second = new RecordingTask(new CountDownLatch(0), events);
        first.execute("1");
        second.execute("2");
        first.started.await(5, TimeUnit.SECONDS);
        // 100 ms gives an executor that ran tasks in parallel time to start the second task; its
        // started latch still at 1 shows that it has not.
        Thread.sleep(100);
        assertEquals(1, second.started.getCount());

        gate.countDown();
        waitForMainLooper(first);
        waitForMainLooper(second);
        // The exact order shows the second task began only after the first had ended.
        assertEquals("[start 1, end 1, start 2, end 2]", events.toString());
        // Upper-casing "2" leaves "2".
        assertEquals("2", second.posted);
    }

    @Test
    public void aTaskRunsOnlyOnce() throws Exception {
        RecordingTask task = new RecordingTask(new CountDownLatch(0), new ArrayList<String>());
        task.executeOnExecutor(CustomAsyncTask.DEFAULT_EXECUTOR, "x");
        try {
            // A second execute on the same task is refused, even when the first went through
            // executeOnExecutor.
            task.execute("x");
            fail("a second execute must be refused");
        } catch (IllegalStateException expected) {
        }
        // Lets the first run finish so that it does not overlap later tests.
        waitForMainLooper(task);
    }
}
