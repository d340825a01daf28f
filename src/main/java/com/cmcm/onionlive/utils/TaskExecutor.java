/*
 * Runs keyed tasks on its own thread pool and caches results per key. TaskRunnable claims a key in
 * runningTasks or, if the key is taken, parks the task in duplicateTasks; notifyTaskEnd frees the
 * key and settles the parked tasks. taskLock guards those two collections, and cacheLock guards
 * the 50-entry cache.
 */
package com.cmcm.onionlive.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

public class TaskExecutor<T> {

    private static ArrayList<TaskExecutor<?>> instances = new ArrayList<TaskExecutor<?>>();

    Object cacheLock = new Object();
    Object taskLock = new Object();

    private ExecutorService executor = new TaskThreadPoolExecutor(this);

    LruCache<String, T> cache = new LruCache<String, T>(50);

    LinkedList<Task<T>> duplicateTasks = new LinkedList<Task<T>>();
    HashMap<String, Task<T>> runningTasks = new HashMap<String, Task<T>>();

    private TaskExecutor() {
    }

    /**
     * Returns a new executor on every call rather than a shared one, and each is also added to the
     * static list.
     */
    public static <T> TaskExecutor<T> getInstance() {
        synchronized (instances) {
            TaskExecutor<T> instance = new TaskExecutor<T>();
            instances.add(instance);
            return instance;
        }
    }

    final void notifyTaskEnd(Task<T> task, T result, boolean cancel) {
        synchronized (taskLock) {
            log(String.format("[notifyTaskEnd] task %s, curr task size %d", task, runningTasks.size()));
            runningTasks.remove(task.getKey());

            if (duplicateTasks.size() > 0) {
                log(String.format("[notifyTaskEnd] task %s, begin, duplicate task size %d", task, duplicateTasks.size()));

                Iterator<Task<T>> iterator = duplicateTasks.iterator();
                while (iterator.hasNext()) {
                    // Parked tasks with the same key are settled on the finishing thread while
                    // taskLock is held: they are cancelled, or run with the finished result, and
                    // whatever they return is discarded.
                    Task<T> duplicatedTask = iterator.next();
                    if (duplicatedTask.getKey().equals(task.getKey())) {
                        if (cancel) {
                            duplicatedTask.onCancelled();
                        } else {
                            duplicatedTask.doInBackground(result);
                        }
                        iterator.remove();
                    }
                }

                log(String.format("[notifyTaskEnd] task %s, end, duplicate task size %d", task, duplicateTasks.size()));
            }
        }

    }

    final void log(String message) {
        Log.d("LocalTaskExecutor", message);
    }
}
