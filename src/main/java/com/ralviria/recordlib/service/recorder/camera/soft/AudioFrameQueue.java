/*
 * A synchronized FIFO holding up to 100 frames between a producer and a consumer; add refuses
 * rather than blocks when full, and poll returns null when empty.
 */
package com.ralviria.recordlib.service.recorder.camera.soft;

import java.util.ArrayDeque;

/**
 * Audio between the audio thread and the encode thread, bounded like VideoFrameQueue.
 */
class AudioFrameQueue {
    private static final int CAPACITY = 100;
    private final ArrayDeque<AudioFrame> frames = new ArrayDeque<AudioFrame>();

    synchronized boolean add(short[] data, int count, long timestamp) {
        if (frames.size() >= CAPACITY) {
            return false;
        }
        AudioFrame item = new AudioFrame();
        // Stores the caller's array itself, so the caller must not refill it after a successful
        // add.
        item.data = data;
        item.count = count;
        item.timestamp = timestamp;
        frames.add(item);
        return true;
    }

    synchronized AudioFrame poll() {
        return frames.poll();
    }

    synchronized void release() {
        frames.clear();
    }
}
