/*
 * A checked exception carrying only a message, so callers must declare or catch it.
 */
package com.ralviria.recordlib.service.recorder;

/**
 * Thrown by the native recorder when a frame cannot be copied or encoded, or the stream cannot be
 * started or stopped.
 */
public class FFmpegException extends Exception {

    public FFmpegException(String message) {
        super(message);
    }
}
