/*
 * Three plain constants with no fields or behaviour of their own.
 */
package com.ralviria.recordlib.service.recorder.camera.soft;

public enum RecorderState {
    STOPPED, RECORDING, FINISHING
}
