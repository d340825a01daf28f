/*
 * Transfer progress callbacks, with sizes given as int byte counts.
 */
package com.cmcm.cloud.network.progress;

/**
 * Reports the progress of a transfer, in bytes.
 */
public interface ProgressListener {
    void onStart(int totalSize);

    void onProgress(int completedSize, int totalSize);

    void onFinish();
}
