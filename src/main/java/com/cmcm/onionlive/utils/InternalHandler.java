/*
 * Delivers a task's result and progress on the looper passed in. what 1 hands the first data
 * element to finish, what 2 hands the whole array to onProgressUpdate, and any other code is
 * ignored.
 */
package com.cmcm.onionlive.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class InternalHandler extends Handler {
    public InternalHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        AsyncTaskResult result = (AsyncTaskResult) msg.obj;
        switch (msg.what) {
            case 1: // post result
                // There is only one result
                result.task.finish(result.data[0]);
                break;
            case 2: // post progress
                result.task.onProgressUpdate(result.data);
                break;
        }
    }
}
