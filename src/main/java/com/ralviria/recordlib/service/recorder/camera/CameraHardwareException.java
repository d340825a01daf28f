/*
 * Wraps the RuntimeException raised while opening, keeping it as the cause.
 */
package com.ralviria.recordlib.service.recorder.camera;

/**
 * The camera could not be opened.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
