/*
 * A synchronized FIFO of at most 30 frames. It owns the frames it accepts until poll hands them
 * on, and release frees the native memory of whatever is left.
 */
package com.ralviria.recordlib.service.recorder.camera.soft;

import com.ralviria.recordlib.service.recorder.Frame;

import java.util.ArrayDeque;

/**
 * Frames between the preprocessing tasks and the encode thread. It holds at most two seconds at
 * the default frame rate; when the encoder falls behind, add refuses the frame.
 */
class VideoFrameQueue {
    private static final int CAPACITY = 30;
    private final ArrayDeque<VideoFrame> frames = new ArrayDeque<VideoFrame>();

    synchronized boolean add(Frame frame, long timestamp, int width, int height, int rotation) {
        if (frames.size() >= CAPACITY) {
            // On refusal the frame was never touched, so the caller still owns it and must free
            // it.
            return false;
        }
        VideoFrame item = new VideoFrame();
        item.frame = frame;
        item.timestamp = timestamp;
        item.width = width;
        item.height = height;
        frames.add(item);
        return true;
    }

    synchronized VideoFrame poll() {
        // The caller takes over the polled frame and its native memory; null when the queue is
        // empty.
        return frames.poll();
    }

    /**
     * Drops the waiting frames and frees their native memory.
     */
    synchronized void release() {
        VideoFrame item;
        while ((item = frames.poll()) != null) {
            item.frame.releaseNativeAllocation();
        }
    }
}
