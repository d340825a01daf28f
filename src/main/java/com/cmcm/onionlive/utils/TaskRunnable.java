/*
 * Executes one task for its owner executor; owner and task must both be set before run.
 */
package com.cmcm.onionlive.utils;

class TaskRunnable implements Runnable {

    TaskExecutor owner;
    Task task;

    @Override
    public void run() {
        synchronized (owner.taskLock) {
            // A second task whose key is already running is parked rather than run, and is settled
            // when the first one finishes.
            if (owner.runningTasks.containsKey(task.getKey())) {
                owner.log(String.format("[execute] task %s already running", task));
                owner.duplicateTasks.add(task);
                return;
            } else {
                owner.runningTasks.put(task.getKey(), task);
            }
        }

        String key = task.getKey();

        Object cacheValue = null;
        synchronized (owner.cacheLock) {
            cacheValue = owner.cache.get(key);
        }
        owner.log(String.format("[execute] task %s", task));
        Object result;
        try {
            // doInBackground runs outside both locks, so tasks with other keys are not blocked by
            // this one.
            result = task.doInBackground(cacheValue);
        } catch (RuntimeException e) {
            // A failed run frees its key too, and cancels the tasks waiting on it.
            owner.notifyTaskEnd(task, null, true);
            throw e;
        }

        // A null result leaves any earlier cached value in place.
        if (result != null) {
            synchronized (owner.cacheLock) {
                owner.cache.put(key, result);
            }
        }
        owner.notifyTaskEnd(task, result, false);
    }
}
