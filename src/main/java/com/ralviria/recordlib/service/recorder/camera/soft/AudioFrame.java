/*
 * A mutable holder filled field by field by AudioFrameQueue.add; nothing is copied.
 */
package com.ralviria.recordlib.service.recorder.camera.soft;

/**
 * PCM samples read from the microphone, waiting for the encode thread.
 */
class AudioFrame {
    short[] data;
    int count;
    long timestamp;
}
