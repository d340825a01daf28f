/*
 * Pairs a task with the values InternalHandler passes to its callbacks.
 */
package com.cmcm.onionlive.utils;

class AsyncTaskResult<Data> {
    final CustomAsyncTask task;
    final Data[] data;

    AsyncTaskResult(CustomAsyncTask task, Data... data) {
        this.task = task;
        this.data = data;
    }
}
